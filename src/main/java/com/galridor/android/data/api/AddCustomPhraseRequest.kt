/*
 * Gson request body for adding a custom phrase; SerializedName maps the camelCase properties to
 * snake_case JSON keys.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class AddCustomPhraseRequest(
    @SerializedName("original_phrase")
    val originalPhrase: String,
    val sentence: String,
    @SerializedName("subtitle_id")
    val subtitleId: Int,
    @SerializedName("video_id")
    val videoId: Int
)
