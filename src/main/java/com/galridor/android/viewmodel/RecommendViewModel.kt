/*
 * Loads recommended videos and the signed-in user's subscribed channels, and exposes them to the
 * UI as read-only StateFlows along with loading, refreshing and error state. Video lists pass
 * through a two-level cache held by the shared CacheManager. A read tries the in-memory entry,
 * then the on-disk JSON file, and calls the API only on a miss or a forced refresh; the result is
 * then written back to both levels. Every cache read and write runs under cacheManager.mutex, so
 * the memory and disk steps of one operation are not interleaved with other holders of that lock.
 */
package com.galridor.android.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.Channel
import com.galridor.android.data.model.RecommendedVideo
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Extends AndroidViewModel to get the Application that builds the preferences repository; all work
 * runs in viewModelScope and is cancelled when the ViewModel is cleared.
 */
class RecommendViewModel(application: Application) : AndroidViewModel(application) {

    private val videoApi = ApiConfig.recommendedVideoApiService
    private val channelApi = ApiConfig.channelApiService
    private val userPreferencesRepository = UserPreferencesRepository(application)

    /**
     * The mutable flows stay private and callers only see their asStateFlow views, so only this
     * class changes the state.
     */
    private val _videos = MutableStateFlow<List<RecommendedVideo>>(emptyList())
    val videos: StateFlow<List<RecommendedVideo>> = _videos.asStateFlow()

    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Null means no error. Each video fetch or refresh resets it to null before starting, and
     * subscription failures only log and never set it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val cacheManager = CacheManager.getInstance()

    /**
     * Both loads start at construction in separate coroutines, so they run independently; the
     * video load uses the defaults of all platforms, page 1 and 15 per page.
     */
    init {
        fetchRecommendedVideos()
        fetchUserSubscriptions()
    }

    /**
     * Returns at once and does its work in a coroutine. A successful result replaces the whole
     * list rather than appending, so loading page 2 swaps out page 1.
     */
    fun fetchRecommendedVideos(platform: String? = null, page: Int = 1, pageSize: Int = 15, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // A null platform maps to "all". For example, platform "web" with page 2 gives
            // "recommended_videos_web_2", and the defaults give "recommended_videos_all_1", the
            // key that refreshVideos and clearCache use.
            val cacheKey = "recommended_videos_${platform ?: "all"}_$page"

            if (!forceRefresh) {
                // Look in the memory cache first, then in the disk cache
                val cachedData = cacheManager.mutex.withLock {
                    try {
                        // The as? cast yields null for an entry of another type, which then falls
                        // through to the disk lookup.
                        val memoryEntry = cacheManager.memoryCache.get(cacheKey) as? CacheManager.CacheEntry<*>
                        if (memoryEntry != null && !memoryEntry.isExpired()) {
                            Log.d("CacheManager", "从内存缓存读取: key=$cacheKey")
                            // return@withLock leaves only the lambda, and its value becomes
                            // cachedData.
                            return@withLock memoryEntry.data
                        }
                        val cacheFile = cacheManager.getCacheFile(cacheKey)
                        if (cacheFile.exists()) {
                            // A file that fails to decode is caught below and treated as a miss;
                            // that file is not deleted.
                            val diskEntry = cacheManager.json.decodeFromString<CacheManager.CacheEntry<List<RecommendedVideo>>>(cacheFile.readText())
                            if (!diskEntry.isExpired()) {
                                // Promotes the disk entry to memory so the next read for this key
                                // skips the file.
                                cacheManager.memoryCache.put(cacheKey, diskEntry)
                                Log.d("CacheManager", "从磁盘缓存读取: key=$cacheKey")
                                return@withLock diskEntry.data
                            }
                            // Deletes the expired file so later reads do not decode it again.
                            cacheFile.delete()
                            Log.d("CacheManager", "缓存已过期并删除: key=$cacheKey")
                        }
                        Log.d("CacheManager", "缓存未找到: key=$cacheKey")
                        null
                    } catch (e: Exception) {
                        Log.e("CacheManager", "读取缓存失败: key=$cacheKey", e)
                        null
                    }
                }
                // cachedData is Any? because the memory path returns the data of a CacheEntry<*>;
                // the cast restores the list type, and null means a miss.
                @Suppress("UNCHECKED_CAST")
                val cachedVideos = cachedData as List<RecommendedVideo>?
                if (cachedVideos != null) {
                    _videos.value = cachedVideos
                    _isLoading.value = false
                    Log.d("RecommendViewModel", "从缓存加载推荐视频: ${cachedVideos.size}个")
                    // isLoading was reset on the line above because this early return skips the
                    // finally block further down.
                    return@launch
                }
            }

            try {
                Log.d("RecommendViewModel", "开始获取推荐视频")
                val response = videoApi.getRecommendedVideos(null, platform, page, pageSize)

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    // A null body and success false both lead to the error branch.
                    if (responseBody?.success == true) {
                        val videos = responseBody.data.videos
                        // The UI gets the list before the cache write, so a failed save, which is
                        // caught and logged, does not affect what is shown.
                        _videos.value = videos

                        cacheManager.mutex.withLock {
                            try {
                                // 永久有效：当前时间 + Long.MAX_VALUE 会溢出成负数（立即过期）
                                val expiresAt = Long.MAX_VALUE
                                val entry = CacheManager.CacheEntry(videos, expiresAt)
                                cacheManager.memoryCache.put(cacheKey, entry)
                                val jsonString = cacheManager.json.encodeToString(entry)
                                // If this write throws, the memory entry put just above stays in
                                // place even though the disk copy was not saved.
                                cacheManager.getCacheFile(cacheKey).writeText(jsonString)
                                Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiresAt")
                            } catch (e: Exception) {
                                Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                            }
                        }

                        Log.d("RecommendViewModel", "✅ 成功获取并缓存 ${videos.size} 个推荐视频")
                    } else {
                        _errorMessage.value = "API返回失败状态"
                        Log.e("RecommendViewModel", "❌ API返回失败状态")
                    }
                } else {
                    // Any code other than 404 or 500 puts the number itself in the message, for
                    // example 403.
                    val errorMessage = when (response.code()) {
                        404 -> "推荐视频接口不存在"
                        500 -> "服务器错误"
                        else -> "获取推荐视频失败: ${response.code()}"
                    }
                    _errorMessage.value = errorMessage
                    Log.e("RecommendViewModel", "❌ $errorMessage")
                }
            } catch (e: Exception) {
                val errorMessage = "网络错误: ${e.message}"
                _errorMessage.value = errorMessage
                Log.e("RecommendViewModel", "❌ 获取推荐视频异常", e)
            } finally {
                // Runs after success, API error or exception, so the loading flag never stays
                // stuck on true.
                _isLoading.value = false
            }
        }
    }

    fun fetchUserSubscriptions() {
        viewModelScope.launch {
            try {
                // first() reads the token only once, so a later login does not reload channels
                // until this method is called again.
                val token = userPreferencesRepository.accessToken.first()
                if (token.isNullOrEmpty()) {
                    Log.d("RecommendViewModel", "⚠️ 用户未登录，跳过获取订阅频道")
                    return@launch
                }

                Log.d("RecommendViewModel", "开始获取订阅频道")
                val response = channelApi.getUserSubscriptions("Bearer $token")

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody?.success == true) {
                        // An empty data list still replaces the current channels with an empty
                        // list.
                        val channels = responseBody.data.map { it.toChannel() }
                        _channels.value = channels
                        Log.d("RecommendViewModel", "✅ 成功获取 ${channels.size} 个订阅频道")
                    } else {
                        Log.e("RecommendViewModel", "❌ 订阅频道API返回失败状态")
                    }
                } else {
                    Log.e("RecommendViewModel", "❌ 获取订阅频道失败: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("RecommendViewModel", "❌ 获取订阅频道异常", e)
            }
        }
    }

    /**
     * Uses isRefreshing instead of isLoading, never reads the cache, and always fetches page 1 of
     * all platforms with 15 items. It overwrites the same key that a default
     * fetchRecommendedVideos call reads. A non-success response leaves the videos and errorMessage
     * unchanged.
     */
    fun refreshVideos() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorMessage.value = null

            val cacheKey = "recommended_videos_all_1"

            try {
                Log.d("RecommendViewModel", "刷新推荐视频")
                val response = videoApi.getRecommendedVideos(null, null, 1, 15)

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody?.success == true) {
                        val videos = responseBody.data.videos
                        _videos.value = videos

                        cacheManager.mutex.withLock {
                            try {
                                // 永久有效：当前时间 + Long.MAX_VALUE 会溢出成负数（立即过期）
                                val expiresAt = Long.MAX_VALUE
                                val entry = CacheManager.CacheEntry(videos, expiresAt)
                                cacheManager.memoryCache.put(cacheKey, entry)
                                val jsonString = cacheManager.json.encodeToString(entry)
                                cacheManager.getCacheFile(cacheKey).writeText(jsonString)
                                Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiresAt")
                            } catch (e: Exception) {
                                Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                            }
                        }

                        Log.d("RecommendViewModel", "✅ 刷新成功: ${videos.size}个")
                    }
                }
            } catch (e: Exception) {
                Log.e("RecommendViewModel", "❌ 刷新失败", e)
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    /**
     * Removes only the default key, so entries for other platforms or pages remain, and the videos
     * flow keeps its current list.
     */
    fun clearCache() {
        viewModelScope.launch {
            cacheManager.remove("recommended_videos_all_1")
            Log.d("RecommendViewModel", "推荐视频缓存已清除")
        }
    }
}
