package com.galridor.android.data.model

/**
 * Represents a podcast series
 */
data class PodcastSeries(
    val uuid: String,
    val name: String,
    val authorName: String?,
    val imageUrl: String?,
    val description: String?,
    val totalEpisodesCount: Int?
)
