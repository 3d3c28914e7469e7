/*
 * Result flag plus optional message; Gson matches these property names as written.
 */
package com.galridor.android.data.api

data class DeletePhraseResponse(
    val success: Boolean,
    val message: String? = null
)
