/*
 * Gson-mapped reply to a rolling translation: the translation items, how many were new or cached,
 * the quota used, the video's subtitle total, and a nullable error.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class RollingTranslationResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("translations") val translations: List<TranslationItem>,
    @SerializedName("new_count") val newCount: Int,
    @SerializedName("cached_count") val cachedCount: Int,
    @SerializedName("quota_used") val quotaUsed: Double,
    @SerializedName("total_subtitles") val totalSubtitles: Int,
    @SerializedName("error") val error: String?
)
