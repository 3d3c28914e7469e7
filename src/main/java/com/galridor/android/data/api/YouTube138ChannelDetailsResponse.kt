package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

// Channel Details response model
data class YouTube138ChannelDetailsResponse(
    @SerializedName("channelId") val channelId: String?,
    val title: String?,
    val description: String?,
    val avatar: List<YouTube138Avatar>?,
    val stats: YouTube138ChannelStats?,
    @SerializedName("canonicalBaseUrl") val canonicalBaseUrl: String?,
    @SerializedName("joinedDateText") val joinedDateText: String?,
    val country: String?
)
