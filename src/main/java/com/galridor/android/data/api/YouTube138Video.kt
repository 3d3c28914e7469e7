/*
 * Holds a video record as Gson maps it, where every field beyond videoId and title is nullable and
 * may be absent.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class YouTube138Video(
    @SerializedName("videoId")
    val videoId: String,
    val title: String,
    @SerializedName("descriptionSnippet")
    val descriptionSnippet: YouTube138Text?,
    @SerializedName("publishedTimeText")
    val publishedTimeText: String?,
    @SerializedName("lengthText")
    val lengthText: YouTube138Text?,
    @SerializedName("viewCountText")
    val viewCountText: YouTube138Text?,
    val thumbnails: List<YouTube138Thumbnail>?,
    @SerializedName("lengthSeconds")
    val lengthSeconds: Int?,
    val stats: YouTube138Stats?
)
