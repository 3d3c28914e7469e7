package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 频道创建信息
 */
data class ChannelCreationInfo(
    val title: String?,
    val description: String?,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String?,
    @SerializedName("subscriber_count")
    val subscriberCount: String?
)
