/*
 * Gson-mapped reply to a rolling phrase extraction: the phrase items, how many were new or cached,
 * the quota used, the video's subtitle total, and a nullable error.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class RollingPhraseExtractionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("phrases") val phrases: List<PhraseItem>,
    @SerializedName("new_count") val newCount: Int,
    @SerializedName("cached_count") val cachedCount: Int,
    @SerializedName("quota_used") val quotaUsed: Double,
    @SerializedName("total_subtitles") val totalSubtitles: Int,
    @SerializedName("error") val error: String?
)
