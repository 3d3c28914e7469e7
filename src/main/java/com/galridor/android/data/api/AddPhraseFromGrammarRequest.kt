/*
 * Gson request body for adding a phrase from a grammar point, using snake_case JSON keys. sentence
 * and subtitleId are optional, and under Gson's default settings, null values are left out of the
 * JSON.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class AddPhraseFromGrammarRequest(
    @SerializedName("phrase_text")
    val phraseText: String,
    @SerializedName("original_phrase")
    val originalPhrase: String,
    @SerializedName("phrase_type")
    val phraseType: String,
    val difficulty: String,
    @SerializedName("chinese_meaning")
    val chineseMeaning: String,
    val sentence: String? = null,
    @SerializedName("subtitle_id")
    val subtitleId: Int? = null
)
