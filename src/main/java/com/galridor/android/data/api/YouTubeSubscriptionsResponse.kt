package com.galridor.android.data.api

/**
 * YouTube 订阅列表响应
 */
data class YouTubeSubscriptionsResponse(
    val items: List<ChannelSubscription>,
    val nextPageToken: String?
)
