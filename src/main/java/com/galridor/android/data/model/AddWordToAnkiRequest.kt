/*
 * Gson request body naming the word to add, by id or by text; either may be null.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class AddWordToAnkiRequest(
    @SerializedName("word_id") val wordId: Int? = null,
    @SerializedName("word_text") val wordText: String? = null
)
