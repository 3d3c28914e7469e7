/*
 * Pairs a word with its sentence; Gson writes both under the same JSON key names.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class DejaDefinitionRequest(
    @SerializedName("word")
    val word: String,

    @SerializedName("sentence")
    val sentence: String
)
