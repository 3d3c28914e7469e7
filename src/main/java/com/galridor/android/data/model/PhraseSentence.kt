/*
 * Holds one example sentence with an optional translation and Chinese meaning, plus source fields
 * for both a video (id, title, URL, platform) and a podcast (episode UUID, series name).
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class PhraseSentence(
    val sentence: String,
    val translation: String?,
    @SerializedName("chinese_meaning") val chineseMeaning: String?,
    @SerializedName("original_phrase") val originalPhrase: String?,
    @SerializedName("video_id") val videoId: Int?,
    @SerializedName("video_title") val videoTitle: String?,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("video_platform") val videoPlatform: String?,
    @SerializedName("podcast_episode_uuid") val podcastEpisodeUuid: String?,
    @SerializedName("podcast_series_name") val podcastSeriesName: String?,
    @SerializedName("cover_image_url") val coverImageUrl: String?,
    @SerializedName("start_time") val startTime: Double?
)
