/*
 * Gson-mapped recommended episode, with snake_case JSON keys bound to camelCase fields through
 * SerializedName.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Description, image, duration, published date and channel may be null, so callers must check them
 * before use; the remaining fields are declared non-null.
 */
data class PodcastEpisodeRecommendation(
    val id: String,
    @SerializedName("episode_title") val episodeTitle: String,
    @SerializedName("episode_description") val episodeDescription: String?,
    @SerializedName("episode_image_url") val episodeImageUrl: String?,
    @SerializedName("audio_url") val audioUrl: String,
    val duration: Int?,
    @SerializedName("published_date") val publishedDate: String?,
    @SerializedName("taddy_episode_uuid") val taddyEpisodeUuid: String,
    @SerializedName("taddy_series_uuid") val taddySeriesUuid: String,
    @SerializedName("podcast_channel") val podcastChannel: PodcastChannelInfo?
)
