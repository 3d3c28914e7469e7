package com.galridor.android.services

import kotlinx.serialization.Serializable

/**
 * Modelo de metadatos del caché de podcasts
 */
@Serializable
data class PodcastCacheMetadata(
    val title: String,
    val url: String,  // String, not Uri
    val episodeUuid: String,
    val cachedAt: Long,
    val subtitles: List<CachedSubtitle>? = null,
    val hasLocalTranscription: Boolean = false
)
