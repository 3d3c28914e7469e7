/*
 * Holds one video entry's fields as immutable values, defaulting text to empty strings and the
 * podcast episode, series and cover fields to null.
 */
package com.galridor.android.ui.video

/**
 * Because every parameter has a default, callers can build an instance with only some fields
 * named.
 */
data class VideoItem(
    val id: String = "",
    val title: String = "",
    val platform: String = "",
    val platformVideoId: String = "",
    val duration: String = "",
    val thumbnailUrl: String = "",
    val channelName: String = "",
    val uploadTime: String = "",
    val podcastEpisodeUuid: String? = null,
    val podcastSeriesName: String? = null,
    val coverImageUrl: String? = null
)
