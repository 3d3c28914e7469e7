/*
 * One page of WordReference items, with a total count and next and previous page links.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class WordReferencesResponse(
    @SerializedName("count")    val count: Int = 0,
    @SerializedName("next")     val next: String? = null,
    @SerializedName("previous") val previous: String? = null,
    @SerializedName("results")  val results: List<WordReference>? = null
) {
    /**
     * Gives results, or an empty list when results is null.
     */
    val references: List<WordReference>
        get() = results ?: emptyList()
}
