/*
 * Top-level search result mapped by Gson; contents is non-null, cursorNext and estimatedResults
 * nullable.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class YouTube138SearchResponse(
    val contents: List<YouTube138SearchContent>,
    @SerializedName("cursorNext") val cursorNext: String?,
    @SerializedName("estimatedResults") val estimatedResults: Long?
)
