/*
 * Wraps one word with its optional sentence and video lists, mapped by Gson annotations alone,
 * unlike Word.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class WordDetailResponse(
    @SerializedName("word")
    val word: Word,

    @SerializedName("sentences")
    val sentences: List<Sentence>? = null,

    @SerializedName("videos")
    val videos: List<Video>? = null
)
