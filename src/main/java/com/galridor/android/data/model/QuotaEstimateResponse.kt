/*
 * Gson-mapped estimate reply, where estimated_quota and error are both nullable.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class QuotaEstimateResponse(
    val success: Boolean,
    @SerializedName("estimated_quota")
    val estimatedQuota: Double?,
    val error: String?
)
