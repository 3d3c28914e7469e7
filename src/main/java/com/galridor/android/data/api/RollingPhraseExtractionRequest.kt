/*
 * Gson request body for phrase extraction covering count items from startIndex, ten by default.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class RollingPhraseExtractionRequest(
    @SerializedName("video_id") val videoId: String,
    @SerializedName("start_index") val startIndex: Int,   // ← REQUIRED
    @SerializedName("count") val count: Int = 10
)
