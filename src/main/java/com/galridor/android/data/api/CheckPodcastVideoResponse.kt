/*
 * Reports whether a video exists, plus a nullable id, subtitle count, title and URL.
 */
package com.galridor.android.data.api

data class CheckPodcastVideoResponse(
    val video_exists: Boolean,
    val video_id: Int?,
    val subtitle_count: Int?,
    val title: String?,
    val video_url: String?
)
