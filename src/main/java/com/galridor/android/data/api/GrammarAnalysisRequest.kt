/*
 * Grammar request: a sentence plus optional subtitle id, same fields as
 * ExtractPhrasesFromSentenceRequest.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class GrammarAnalysisRequest(
    @SerializedName("sentence")
    val sentence: String,
    
    @SerializedName("subtitle_id")
    val subtitleId: Int? = null
)
