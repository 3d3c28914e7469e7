package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * 视频信息（用于字幕引用）
 */
@Serializable
data class VideoInfo(
    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("url")
    val url: String?,

    @SerializedName("platform")
    val platform: String
)
