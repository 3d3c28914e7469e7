/*
 * Gson model for a phrase-extraction reply. Only success is non-nullable; phrases, count, error
 * and message may each be null, so check them before use.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class ExtractPhrasesFromSentenceResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("phrases")
    val phrases: List<PhraseData>?,
    
    @SerializedName("count")
    val count: Int?,
    
    @SerializedName("error")
    val error: String?,
    
    @SerializedName("message")
    val message: String?
)
