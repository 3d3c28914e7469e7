/*
 * Describes one phrase tied to a subtitle, with keys mapped by Gson. Unlike PhraseData, every text
 * field here is typed non-null.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * index, subtitleId and phraseId are three separate integers. cached is taken from the payload as
 * sent.
 */
data class PhraseItem(
    @SerializedName("index")
    val index: Int,
    @SerializedName("subtitle_id")
    val subtitleId: Int,
    @SerializedName("phrase_id")
    val phraseId: Int,
    @SerializedName("phrase_text")
    val phraseText: String,
    @SerializedName("original_phrase")
    val originalPhrase: String,
    @SerializedName("phrase_type")
    val phraseType: String,
    @SerializedName("difficulty")
    val difficulty: String,
    @SerializedName("chinese_meaning")
    val chineseMeaning: String,
    @SerializedName("cached")
    val cached: Boolean
)
