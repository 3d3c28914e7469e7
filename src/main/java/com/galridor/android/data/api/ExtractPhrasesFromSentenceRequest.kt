/*
 * Request body with a sentence and an optional subtitle id, defaulting to null.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class ExtractPhrasesFromSentenceRequest(
    @SerializedName("sentence")
    val sentence: String,
    
    @SerializedName("subtitle_id")
    val subtitleId: Int? = null
)
