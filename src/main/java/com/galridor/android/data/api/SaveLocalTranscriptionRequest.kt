/*
 * Request body for saving a local transcription; properties are snake_case directly, and
 * transcription_type defaults to "local".
 */
package com.galridor.android.data.api

data class SaveLocalTranscriptionRequest(
    val episode_uuid: String,
    val episode_title: String,
    val series_name: String,
    val cover_image_url: String?,
    val subtitles: List<SubtitleData>,
    val model_name: String?,
    val transcription_type: String = "local",
    val audio_url: String?
)
