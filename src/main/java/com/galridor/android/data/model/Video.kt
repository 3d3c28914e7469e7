package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * 用户保存的视频（GET videos/），也存入本地缓存
 */
@Serializable
data class Video(
    val id: Int,
    val title: String = "",
    val url: String? = null,
    val platform: String = "",
    @SerializedName("video_id") val videoId: String? = null,
    val duration: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("channel_name") val channelName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("podcast_episode_uuid") val podcastEpisodeUuid: String? = null,
    @SerializedName("podcast_series_name") val podcastSeriesName: String? = null,
    @SerializedName("cover_image_url") val coverImageUrl: String? = null
)
