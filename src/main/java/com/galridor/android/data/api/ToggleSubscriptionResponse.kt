package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * Response model for toggle subscription
 */
data class ToggleSubscriptionResponse(
    val success: Boolean,
    val message: String?,
    val subscribed: Boolean?,                                      // 订阅状态
    @SerializedName("is_subscribed") val isSubscribed: Boolean?,
    val data: ToggleSubscriptionData?
)
