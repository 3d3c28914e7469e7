package com.galridor.android.data.model

/**
 * API response for subscribed podcasts
 */
data class PodcastSubscriptionsResponse(
    val success: Boolean,
    val subscriptions: List<PodcastRecommendation>,
    val count: Int
)
