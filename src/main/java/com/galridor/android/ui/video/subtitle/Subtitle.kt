/*
 * Models one subtitle cue with its text, optional translation and grammar analysis, and start and
 * end times, readable by both kotlinx.serialization and Gson under the same snake_case keys.
 */
package com.galridor.android.ui.video.subtitle

import com.galridor.android.data.model.VideoInfo
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every property has a default, so a JSON key left out by kotlinx.serialization decoding keeps its
 * default; isSaved is marked kotlinx Transient, so that library never reads or writes it and it
 * always decodes as false.
 */
@Serializable
data class Subtitle(
    @SerialName("id") @SerializedName("id") val id: Int = 0,
    @SerialName("video") @SerializedName("video") val video: VideoInfo? = null,
    @SerialName("text") @SerializedName("text") val text: String = "",
    @SerialName("translation") @SerializedName("translation") val translation: String? = null,
    @SerialName("start_time") @SerializedName("start_time") val startTime: Double = 0.0,
    @SerialName("end_time") @SerializedName("end_time") val endTime: Double = 0.0,
    @SerialName("subtitle_type") @SerializedName("subtitle_type") val subtitleType: String = "",
    @SerialName("grammar_analysis") @SerializedName("grammar_analysis") val grammarAnalysis: String? = null,
    @SerialName("has_phrases") @SerializedName("has_phrases") val hasPhrases: Boolean? = null,
    @Transient var isSaved: Boolean = false
)
