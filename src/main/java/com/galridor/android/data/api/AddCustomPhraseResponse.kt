/*
 * Result of adding a custom phrase; message and phrase may be absent.
 */
package com.galridor.android.data.api

data class AddCustomPhraseResponse(
    val success: Boolean,
    val message: String? = null,
    val phrase: VideoPhrase? = null
)
