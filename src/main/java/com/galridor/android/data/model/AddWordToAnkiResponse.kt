/*
 * Gson-parsed result of adding a word; card is nullable.
 */
package com.galridor.android.data.model

data class AddWordToAnkiResponse(
    val success: Boolean,
    val message: String,
    val card: AnkiCard?
)
