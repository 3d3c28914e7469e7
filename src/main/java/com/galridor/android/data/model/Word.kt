/*
 * Describes one word entry, with phonetics, translation, audio and favorite flags, so that both
 * Gson and kotlinx.serialization can map it from snake_case JSON keys.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case keys carry both annotations because kotlinx.serialization does not read Gson's
 * SerializedName, while single-word keys already match their property names; only id and text lack
 * defaults.
 */
@Serializable
data class Word(
    @SerializedName("id")
    val id: String,

    @SerializedName("text")
    val text: String,

    @SerializedName("phonetic")
    val phonetic: String? = null,

    @SerializedName("uk_phonetic")
    @SerialName("uk_phonetic")
    val ukPhonetic: String? = null,

    @SerializedName("us_phonetic")
    @SerialName("us_phonetic")
    val usPhonetic: String? = null,

    @SerializedName("translation")
    val translation: String? = null,

    @SerializedName("has_audio")
    @SerialName("has_audio")
    val hasAudio: Boolean = false,

    @SerializedName("frequency")
    val frequency: Int = 0,

    @SerializedName("is_favorite")
    @SerialName("is_favorite")
    val isFavorite: Boolean = false,

    @SerializedName("created_at")
    @SerialName("created_at")
    val createdAt: String? = null
)
