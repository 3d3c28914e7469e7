package com.galridor.android.data.cache

/**
 * 缓存统计信息
 */
data class CacheStats(
    val videoChannels: Int,
    val channelInfos: Int,
    val totalSize: Int
)
