package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request model for toggling channel subscription
 */
data class ToggleSubscriptionRequest(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_info") val channelInfo: ChannelCreationInfo? = null
)
