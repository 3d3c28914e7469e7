package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * Data for toggle subscription response
 */
data class ToggleSubscriptionData(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("is_subscribed") val isSubscribed: Boolean,
    val message: String
)
