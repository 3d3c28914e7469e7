/*
 * Carries one word lookup result, read by Gson from JSON whose snake_case keys SerializedName maps
 * onto these properties.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers need pass only word; the rest are nullable or default to false, so a reply
 * carrying just word and error fits the same shape.
 */
data class WordLookupResponse(
    @SerializedName("source")           val source: String? = null,
    @SerializedName("word")             val word: String,
    @SerializedName("translation")      val translation: String? = null,
    @SerializedName("phonetic")         val phonetic: String? = null,
    @SerializedName("uk_phonetic")      val ukPhonetic: String? = null,
    @SerializedName("us_phonetic")      val usPhonetic: String? = null,
    @SerializedName("web_translation")  val webTranslation: String? = null,
    @SerializedName("has_audio")        val hasAudio: Boolean = false,
    @SerializedName("notes")            val notes: String? = null,
    @SerializedName("frequency")        val frequency: Int? = null,
    @SerializedName("is_favorite")      val isFavorite: Boolean? = null,
    @SerializedName("error")            val error: String? = null
)
