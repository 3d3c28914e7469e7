package com.galridor.android.data.api

/**
 * Property names match the JSON keys, with no SerializedName mapping.
 */
data class PodcastSubtitleResponse(
    val status: String,
    val video_id: Int?,
    val subtitles: List<PodcastSubtitleItem>?,
    val subtitle_count: Int?,
    val audio_duration_minutes: Double?
) {
    // Helper property to convert status to boolean
    val isSuccess: Boolean
        get() = status == "success"
}
