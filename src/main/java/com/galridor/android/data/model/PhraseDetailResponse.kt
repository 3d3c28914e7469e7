/*
 * Pairs one phrase with its list of extractions, mapped from JSON by Gson.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class PhraseDetailResponse(
    @SerializedName("phrase") val phrase: Phrase,
    @SerializedName("extractions") val extractions: List<PhraseExtraction>
)
