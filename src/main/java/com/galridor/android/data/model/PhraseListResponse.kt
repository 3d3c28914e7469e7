/*
 * Holds the Phrase list read from "phrases"; totalCount is null when total_count is absent.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class PhraseListResponse(
    @SerializedName("phrases") val phrases: List<Phrase>,
    @SerializedName("total_count") val totalCount: Int? = null
)
