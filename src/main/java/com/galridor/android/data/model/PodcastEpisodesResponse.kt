/*
 * Pairs a success flag with the list of recommended episodes from one response.
 */
package com.galridor.android.data.model

data class PodcastEpisodesResponse(
    val success: Boolean,
    val data: List<PodcastEpisodeRecommendation>
)
