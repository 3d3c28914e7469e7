/*
 * Gson request body for rolling translation of count items from startIndex, with defaults for
 * count and targetLanguage.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class RollingTranslationRequest(
    @SerializedName("video_id") val videoId: String,
    @SerializedName("start_index") val startIndex: Int,
    @SerializedName("count") val count: Int = 10,
    @SerializedName("target_language") val targetLanguage: String = "中文"
)
