/*
 * Gson mapping of the backend quota reply, with snake_case JSON keys renamed to camelCase
 * properties. Every field except isPremium is declared nullable, and the limit arrives both nested
 * in quotaInfo and flat as quotaLimit.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class QuotaResponse(
    @SerializedName("is_premium")
    val isPremium: Boolean,
    @SerializedName("total_system_api_used")
    val totalSystemApiUsed: Double?,
    @SerializedName("quota_info")
    val quotaInfo: QuotaDetail?,
    // Flattened fields from backend
    @SerializedName("subscription_type")
    val subscriptionType: String?,
    @SerializedName("quota_used")
    val quotaUsed: Double?,
    @SerializedName("quota_limit")
    val quotaLimit: Double?,
    @SerializedName("quota_reset_date")
    val quotaResetDate: String?,
    @SerializedName("lifetime_member_number")
    val lifetimeMemberNumber: String?
)
