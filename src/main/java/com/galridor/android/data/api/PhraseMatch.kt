package com.galridor.android.data.api

/**
 * Data class representing a phrase match in the text
 */
data class PhraseMatch(
    val start: Int,
    val end: Int,
    val phrase: VideoPhrase,
    val matchedText: String
)
