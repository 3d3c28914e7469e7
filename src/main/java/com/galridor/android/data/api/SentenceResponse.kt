/*
 * Result shape with a success flag, an optional message and an optional sentence id.
 */
package com.galridor.android.data.api

data class SentenceResponse(
    val success: Boolean,
    val message: String?,
    val sentence_id: Int?
)
