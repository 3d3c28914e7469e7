package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 字幕引用模型
 */
data class SubtitleReference(
    @SerializedName("id")
    val id: Int,

    @SerializedName("start_time")
    val startTime: Double,

    @SerializedName("end_time")
    val endTime: Double,

    @SerializedName("video")
    val video: VideoInfo
)
