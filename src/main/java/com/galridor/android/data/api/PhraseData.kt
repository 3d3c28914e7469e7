/*
 * Carries one phrase read from JSON by Gson. Only phraseText is typed non-null; the other four
 * text fields may be null.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class PhraseData(
    @SerializedName("phrase_text")
    val phraseText: String,
    @SerializedName("original_phrase")
    val originalPhrase: String?,
    @SerializedName("phrase_type")
    val phraseType: String?,
    @SerializedName("difficulty")
    val difficulty: String?,
    @SerializedName("chinese_meaning")
    val chineseMeaning: String?
)
