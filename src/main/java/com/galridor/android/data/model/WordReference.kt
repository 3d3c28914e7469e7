/*
 * One occurrence of a word: its context text, a highlighted copy, the video title, a creation time
 * string and a nested SubtitleReference.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class WordReference(
    @SerializedName("id")                  val id: Int,
    @SerializedName("context")             val context: String,
    @SerializedName("highlighted_context") val highlightedContext: String,
    @SerializedName("video_title")         val videoTitle: String,
    @SerializedName("created_at")          val createdAt: String,
    @SerializedName("subtitle")            val subtitle: SubtitleReference
)
