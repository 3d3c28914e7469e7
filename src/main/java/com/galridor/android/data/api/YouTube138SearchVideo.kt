/*
 * Holds one search-result video as Gson maps it, with author, thumbnails and view stats nested as
 * their own types.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class YouTube138SearchVideo(
    @SerializedName("videoId")
    val videoId: String,
    val title: String,
    val author: YouTube138SearchAuthor,
    val thumbnails: List<YouTube138Thumbnail>,
    @SerializedName("publishedTimeText")
    val publishedTimeText: String?,
    @SerializedName("lengthSeconds")
    val lengthSeconds: Int,
    val stats: YouTube138Stats,
    @SerializedName("descriptionSnippet")
    val descriptionSnippet: String?
)
