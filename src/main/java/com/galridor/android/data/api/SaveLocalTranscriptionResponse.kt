/*
 * Carries a save result: status, video id, timed subtitles, their count and audio minutes.
 */
package com.galridor.android.data.api

data class SaveLocalTranscriptionResponse(
    val status: String,
    val video_id: Int,
    val subtitles: List<SubtitleData>,
    val subtitle_count: Int,
    val audio_duration_minutes: Double
)
