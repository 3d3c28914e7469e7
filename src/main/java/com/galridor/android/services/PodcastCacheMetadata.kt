package com.galridor.android.services

import kotlinx.serialization.Serializable

/**
 * 播客缓存元数据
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
