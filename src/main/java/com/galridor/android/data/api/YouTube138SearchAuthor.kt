/*
 * Search author mapped from JSON by Gson; only avatar is nullable.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class YouTube138SearchAuthor(
    val title: String,
    @SerializedName("channelId") val channelId: String,
    val avatar: List<YouTube138Thumbnail>?
)
