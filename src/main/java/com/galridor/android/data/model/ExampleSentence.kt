/*
 * Models an example sentence that Gson fills from snake_case JSON keys, with optional source
 * details from a video or a podcast episode.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and text are non-null; callers must check which source fields are present before using
 * them.
 */
data class ExampleSentence(
    val id: Int,
    @SerializedName("context") val text: String,
    @SerializedName("highlighted_context") val highlightedContext: String?,
    val translation: String?,

    @SerializedName("video_id") val videoId: Int?,
    @SerializedName("video_title") val videoTitle: String?,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("video_platform") val videoPlatform: String?,

    @SerializedName("podcast_episode_uuid") val podcastEpisodeUuid: String?,
    @SerializedName("podcast_series_name") val podcastSeriesName: String?,
    @SerializedName("cover_image_url") val coverImageUrl: String?,
    @SerializedName("start_time") val startTime: Double?,
    @SerializedName("end_time") val endTime: Double?
)
