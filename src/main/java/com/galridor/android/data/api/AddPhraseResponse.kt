/*
 * Success flag and optional message returned after a phrase is added.
 */
package com.galridor.android.data.api

data class AddPhraseResponse(
    val success: Boolean,
    val message: String? = null
)
