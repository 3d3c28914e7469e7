/*
 * Holds the video list screen's state in four StateFlows and fills it from the repository, with a
 * memory-and-disk cache under one fixed key in between. fetchVideos reads the cache first unless
 * forced, and otherwise goes to the repository. refreshVideos always goes to the repository. Both
 * write a successful result back with a duration that never expires. deleteVideo changes the local
 * list only after the repository reports success, then rewrites the cache from the filtered list.
 * The two private cache helpers work on CacheManager's memory map, JSON instance and cache file
 * under its shared mutex, so their bodies never run at the same time.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.model.Video
import com.galridor.android.data.repository.VideoRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer

class VideoViewModel(
    private val videoRepository: VideoRepository
) : ViewModel() {

    // 视频列表
    private val _videos = MutableStateFlow<List<Video>>(emptyList())
    val videos: StateFlow<List<Video>> = _videos

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    // 刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Shared instance whose mutex, memoryCache, json and getCacheFile are used directly by the two
     * private cache helpers below.
     */
    private val cacheManager = CacheManager.getInstance()

    /**
     * Starts a cache-first load on construction, so callers need not trigger the first fetch
     * themselves.
     */
    init {
        fetchVideos()
    }

    /**
     * 加载视频列表（支持缓存）
     */
    fun fetchVideos(forceRefresh: Boolean = false) {
        // Each call launches a new coroutine and does not cancel earlier ones, so when calls
        // overlap the last to finish decides _videos.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // Same key as refreshVideos, deleteVideo and clearCache; changing it in only one place
            // would split the cache.
            val cacheKey = "videos_all"

            // 尝试从缓存读取
            if (!forceRefresh) {
                val cachedVideos: List<Video>? = getCachedVideos(cacheKey)

                // Null here stands for a miss, an expired disk entry or a read error alike, and
                // all of them fall through to the repository.
                if (cachedVideos != null) {
                    _videos.value = cachedVideos
                    // Needed because the early return skips the reset at the end of the coroutine.
                    _isLoading.value = false
                    Log.d("VideoViewModel", "从缓存加载视频: ${cachedVideos.size}个")
                    return@launch
                }
            }

            // 从API获取数据
            videoRepository.getVideos()
                .onSuccess { videoList ->
                    _videos.value = videoList

                    // 保存到缓存
                    putCachedVideos(
                        cacheKey = cacheKey,
                        data = videoList,
                        duration = Long.MAX_VALUE
                    )

                    Log.d("VideoViewModel", "加载视频成功并缓存: ${videoList.size}个")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "加载失败"
                    // On failure the previous list stays in _videos and only the message changes.
                    Log.e("VideoViewModel", "加载视频失败", error)
                }

            // Runs after either branch, since onSuccess and onFailure just hand back the same
            // Result.
            _isLoading.value = false
        }
    }

    /**
     * 刷新视频列表（重新加载并更新缓存）
     */
    fun refreshVideos() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorMessage.value = null

            val cacheKey = "videos_all"

            // 跳过缓存，重新从API获取
            videoRepository.getVideos()
                .onSuccess { videoList ->
                    _videos.value = videoList

                    // 保存到缓存
                    putCachedVideos(
                        cacheKey = cacheKey,
                        data = videoList,
                        duration = Long.MAX_VALUE
                    )

                    Log.d("VideoViewModel", "刷新视频成功: ${videoList.size}个")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "刷新失败"
                    Log.e("VideoViewModel", "刷新视频失败", error)
                }
                .also {
                    // also runs after both handlers, so the refreshing flag clears whether the
                    // call succeeded or failed.
                    _isRefreshing.value = false
                }
        }
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * 删除视频（支持缓存更新）
     */
    fun deleteVideo(videoId: Int) {
        viewModelScope.launch {
            val cacheKey = "videos_all"

            // A failure leaves both the list and the cache as they were.
            videoRepository.deleteVideo(videoId)
                .onSuccess {
                    // 从当前列表中移除
                    _videos.value = _videos.value.filter { it.id != videoId }

                    // 更新缓存
                    putCachedVideos(cacheKey, _videos.value, Long.MAX_VALUE)

                    Log.d("VideoViewModel", "删除视频成功: $videoId")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "删除失败"
                    Log.e("VideoViewModel", "删除视频失败: ${error.message}")
                }
        }
    }

    /**
     * 清除视频缓存
     */
    fun clearCache() {
        viewModelScope.launch {
            // Only the stored copy goes; _videos keeps its contents until the next fetch.
            cacheManager.remove("videos_all")
            Log.d("VideoViewModel", "视频缓存已清除")
        }
    }

    /**
     * 读取视频缓存：先查内存，再查磁盘；磁盘缓存过期则删除
     */
    private suspend fun getCachedVideos(cacheKey: String): List<Video>? =
        cacheManager.mutex.withLock {
            // The lock is a kotlinx Mutex, which is not reentrant, so code inside must not call
            // putCachedVideos or take this lock again.
            try {
                // The as? cast yields null for a missing key or an object of another type, which
                // is then treated like a miss.
                val memoryEntry = cacheManager.memoryCache[cacheKey] as? CacheManager.CacheEntry<*>
                if (memoryEntry != null && !memoryEntry.isExpired()) {
                    Log.d("CacheManager", "从内存缓存读取: key=$cacheKey")
                    @Suppress("UNCHECKED_CAST")
                    return@withLock memoryEntry.data as List<Video>?
                }

                val cacheFile = cacheManager.getCacheFile(cacheKey)
                if (cacheFile.exists()) {
                    val jsonString = cacheFile.readText()
                    // Uses the same serializer putCachedVideos writes with; a file it cannot parse
                    // throws into the catch and returns null.
                    val diskEntry = cacheManager.json.decodeFromString(
                        CacheManager.CacheEntry.serializer(ListSerializer(Video.serializer())),
                        jsonString
                    )
                    if (!diskEntry.isExpired()) {
                        // Promotes the disk entry into memory so the next read skips file parsing.
                        cacheManager.memoryCache.put(cacheKey, diskEntry)
                        Log.d("CacheManager", "从磁盘缓存读取: key=$cacheKey")
                        return@withLock diskEntry.data
                    }
                    // Removing the expired file makes later reads go straight to a miss.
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

    /**
     * 保存视频缓存到内存和磁盘
     */
    private suspend fun putCachedVideos(cacheKey: String, data: List<Video>, duration: Long) {
        cacheManager.mutex.withLock {
            try {
                val now = System.currentTimeMillis()
                // Long.MAX_VALUE 表示永不过期，相加会溢出
                val expireTime = if (duration > Long.MAX_VALUE - now) Long.MAX_VALUE else now + duration
                val entry = CacheManager.CacheEntry(data, expireTime)
                // Memory is updated before the file is written, so if writeText throws, memory
                // holds the new list while the file keeps the old one.
                cacheManager.memoryCache.put(cacheKey, entry)
                val jsonString = cacheManager.json.encodeToString(
                    CacheManager.CacheEntry.serializer(ListSerializer(Video.serializer())),
                    entry
                )
                cacheManager.getCacheFile(cacheKey).writeText(jsonString)
                Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expireTime")
            } catch (e: Exception) {
                // Errors are only logged, and callers never learn whether the save succeeded.
                Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
            }
        }
    }
}
