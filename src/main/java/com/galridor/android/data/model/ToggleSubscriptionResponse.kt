package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 订阅状态更新响应
 */
data class ToggleSubscriptionResponse(
    val success: Boolean,
    @SerializedName("is_subscribed")
    val isSubscribed: Boolean?,
    val subscribed: Boolean?,
    val message: String
)
