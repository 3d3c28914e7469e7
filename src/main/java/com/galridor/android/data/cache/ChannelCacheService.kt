/*
 * Keeps per-channel video lists and channel info in process memory, each stamped with its store
 * time so reads can reject entries older than 30 minutes. Both kinds share one timestamp map,
 * keyed by the plain channel ID for videos and by an info_ prefixed ID for channel info. Expiry is
 * checked lazily: an expired entry is removed only when a getter reads it or a clear method runs.
 */
package com.galridor.android.data.cache

import android.util.Log

import com.galridor.android.data.api.ChannelInfo
import com.galridor.android.data.api.ChannelVideoInfo

import java.util.concurrent.ConcurrentHashMap

/**
 * 频道视频缓存服务
 * 内存缓存频道视频信息
 */
object ChannelCacheService {

    private val videoCache = ConcurrentHashMap<String, List<ChannelVideoInfo>>()
    private val channelInfoCache = ConcurrentHashMap<String, ChannelInfo>()
    /**
     * A read trusts a value map only when this map has a timestamp for the key, so a value without
     * a timestamp is treated as absent.
     */
    private val cacheTimestamps = ConcurrentHashMap<String, Long>()

    // 缓存过期时间：30分钟
    private const val CACHE_EXPIRATION_TIME = 30 * 60 * 1000L

    /**
     * 获取缓存的频道视频
     * @param channelId 频道 ID
     * @return 缓存的视频列表，如果没有缓存或已过期则返回 null
     */
    fun getCachedVideos(channelId: String): List<ChannelVideoInfo>? {
        val timestamp = cacheTimestamps[channelId] ?: return null

        // 检查缓存是否过期
        if (System.currentTimeMillis() - timestamp >= CACHE_EXPIRATION_TIME) {
            videoCache.remove(channelId)
            cacheTimestamps.remove(channelId)
            return null
        }

        return videoCache[channelId]
    }

    /**
     * 缓存频道视频
     * @param videos 视频列表
     * @param channelId 频道 ID
     */
    fun cacheVideos(videos: List<ChannelVideoInfo>, channelId: String) {
        videoCache[channelId] = videos
        cacheTimestamps[channelId] = System.currentTimeMillis()
        Log.d("ChannelCache", "📦 缓存频道视频: $channelId (${videos.size} 个视频)")
    }

    /**
     * 获取缓存的频道信息
     * @param channelId 频道 ID
     * @return 频道信息，如果没有缓存或已过期则返回 null
     */
    fun getCachedChannelInfo(channelId: String): ChannelInfo? {
        // The info_ prefix keeps this timestamp apart from the video timestamp, so refreshing one
        // kind does not extend the other.
        val timestamp = cacheTimestamps["info_$channelId"] ?: return null

        // 检查缓存是否过期
        if (System.currentTimeMillis() - timestamp >= CACHE_EXPIRATION_TIME) {
            channelInfoCache.remove(channelId)
            cacheTimestamps.remove("info_$channelId")
            return null
        }

        return channelInfoCache[channelId]
    }

    /**
     * 缓存频道信息
     * @param channelInfo 频道信息
     * @param channelId 频道 ID
     */
    fun cacheChannelInfo(channelInfo: ChannelInfo, channelId: String) {
        channelInfoCache[channelId] = channelInfo
        cacheTimestamps["info_$channelId"] = System.currentTimeMillis()
        Log.d("ChannelCache", "📦 缓存频道信息: $channelId - ${channelInfo.title}")
    }

    /**
     * 清除所有缓存
     */
    fun clearAllCache() {
        videoCache.clear()
        channelInfoCache.clear()
        cacheTimestamps.clear()
        Log.d("ChannelCache", "🗑️ 清除所有频道缓存")
    }

    /**
     * 清除指定频道的缓存
     * @param channelId 频道 ID
     */
    fun clearCache(channelId: String) {
        videoCache.remove(channelId)
        channelInfoCache.remove(channelId)
        cacheTimestamps.remove(channelId)
        cacheTimestamps.remove("info_$channelId")
        Log.d("ChannelCache", "🗑️ 清除频道缓存: $channelId")
    }

    /**
     * 获取缓存统计信息
     */
    fun getCacheStats(): CacheStats {
        return CacheStats(
            videoChannels = videoCache.size,
            channelInfos = channelInfoCache.size,
            totalSize = videoCache.values.sumOf { it.size }
        )
    }

    /**
     * 检查缓存是否有效（未过期）
     * @param channelId 频道 ID
     * @return true 如果缓存存在且未过期
     */
    fun isCacheValid(channelId: String): Boolean {
        val timestamp = cacheTimestamps[channelId] ?: return false
        // Looks only at the video timestamp and removes nothing, so an expired entry stays in
        // memory.
        return System.currentTimeMillis() - timestamp < CACHE_EXPIRATION_TIME
    }
}
