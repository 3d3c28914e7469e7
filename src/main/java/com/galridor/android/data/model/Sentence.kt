package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Sentence model
 */
@Serializable
data class Sentence(
    @SerializedName("id")
    val id: Int,

    @SerializedName("text")
    val text: String,

    @SerializedName("translation")
    val translation: String? = null,

    @SerializedName("video")
    @kotlinx.serialization.SerialName("video")
    val videoId: Int? = null,

    @SerializedName("video_title")
    @kotlinx.serialization.SerialName("video_title")
    val videoTitle: String? = null,

    @SerializedName("video_url")
    @kotlinx.serialization.SerialName("video_url")
    val videoUrl: String? = null,

    @SerializedName("timestamp")
    val timestamp: Double? = null,

    @SerializedName("start_time")
    @kotlinx.serialization.SerialName("start_time")
    val startTime: Double? = null,

    @SerializedName("created_at")
    @kotlinx.serialization.SerialName("created_at")
    val createdAt: String? = null
)
