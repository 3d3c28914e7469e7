/*
 * Grammar reply: success flag with nullable analysis text and error string.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class GrammarAnalysisResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("analysis")
    val analysis: String?,
    
    @SerializedName("error")
    val error: String?
)
