/*
 * Pairs a success flag with the list of recommended podcast series.
 */
package com.galridor.android.data.model

data class PodcastRecommendationsResponse(
    val success: Boolean,
    val data: List<PodcastRecommendation>
)
