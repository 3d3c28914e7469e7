/*
 * Request body sending one phrase's text under the JSON key "phrase_text".
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class DeletePhraseByTextRequest(
    @SerializedName("phrase_text")
    val phraseText: String
)
