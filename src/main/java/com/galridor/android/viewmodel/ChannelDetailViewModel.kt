/*
 * Loads a channel's video list and channel details, showing cached copies from ChannelCacheService
 * first and fetching only the missing part through the RapidApi service. loadVideos is the entry
 * point: it reads both caches, publishes whatever it finds, and if anything is missing launches
 * one coroutine that calls fetchBoth, fetchVideos or fetchChannelInfo. Those helpers map the
 * response bodies into ChannelVideoInfo and ChannelInfo, write them to the state flows, then store
 * them in the cache. isLoading and errorMessage are set around that coroutine. refreshVideos
 * clears the channel's cache before calling loadVideos.
 */
package com.galridor.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.api.ChannelInfo
import com.galridor.android.data.api.ChannelVideoInfo
import com.galridor.android.data.api.RapidApiConfig
import com.galridor.android.data.cache.ChannelCacheService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 频道详情ViewModel
 * 负责加载和管理频道视频列表和频道详情
 */
class ChannelDetailViewModel : ViewModel() {

    private val rapidApi = RapidApiConfig.rapidApiService
    private val cacheService = ChannelCacheService

    // 视频列表
    private val _videos = MutableStateFlow<List<ChannelVideoInfo>>(emptyList())
    /**
     * Read-only views of the private mutable flows; only this class writes the values the UI
     * collects.
     */
    val videos: StateFlow<List<ChannelVideoInfo>> = _videos.asStateFlow()

    // 频道详情
    private val _channelInfo = MutableStateFlow<ChannelInfo?>(null)
    val channelInfo: StateFlow<ChannelInfo?> = _channelInfo.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * 加载频道视频列表
     * 策略：优先使用缓存数据，仅从API获取缺失的数据
     * @param channelId YouTube频道ID
     */
    fun loadVideos(channelId: String) {
        android.util.Log.d("ChannelDetail", "📺 开始加载频道视频: $channelId")

        // 1. 先检查完整缓存（视频 + 频道信息）
        val cachedVideos = cacheService.getCachedVideos(channelId)
        val cachedChannelInfo = cacheService.getCachedChannelInfo(channelId)

        // 如果缓存都有效，直接使用并返回（无需网络请求）
        if (cachedVideos != null && cachedChannelInfo != null) {
            android.util.Log.d("ChannelDetail", "💾 使用完整缓存数据: ${cachedVideos.size} 个视频 + 频道信息")
            _videos.value = cachedVideos
            _channelInfo.value = cachedChannelInfo
            return
        }

        // 2. 如果部分缓存可用，先显示
        if (cachedVideos != null) {
            android.util.Log.d("ChannelDetail", "💾 使用缓存的视频数据: ${cachedVideos.size} 个视频")
            _videos.value = cachedVideos
        }
        if (cachedChannelInfo != null) {
            android.util.Log.d("ChannelDetail", "💾 使用缓存的频道信息: ${cachedChannelInfo.title}")
            _channelInfo.value = cachedChannelInfo
        }

        // 3. 缓存过期或缺失，从API获取
        _isLoading.value = true
        _errorMessage.value = null

        viewModelScope.launch {
            try {
                // 仅获取缺失的数据
                when {
                    // A null in at least one cache is guaranteed here because the fully cached
                    // case returned earlier, so exactly one branch of this when runs.
                    cachedVideos == null && cachedChannelInfo == null -> {
                        // 两者都缺失，分别获取
                        android.util.Log.d("ChannelDetail", "🔄 获取视频列表和频道详情")
                        fetchBoth(channelId)
                    }
                    cachedVideos == null -> {
                        // 只有频道信息有缓存，获取视频列表
                        android.util.Log.d("ChannelDetail", "🔄 只获取视频列表")
                        fetchVideos(channelId)
                    }
                    cachedChannelInfo == null -> {
                        // 只有视频数据有缓存，获取频道信息
                        android.util.Log.d("ChannelDetail", "🔄 只获取频道详情")
                        fetchChannelInfo(channelId)
                    }
                }

            } catch (e: Exception) {
                // Catches exceptions thrown by the suspend fetches; if e.message is null the text
                // ends in "null".
                _errorMessage.value = "加载失败: ${e.message}"
                android.util.Log.e("ChannelDetail", "❌ 加载频道数据失败", e)
            } finally {
                // Runs after success, an HTTP failure or an exception, so the loading flag never
                // stays true once the coroutine ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * 依次获取频道视频和频道详情，两者都成功时才更新
     */
    private suspend fun fetchBoth(channelId: String) {
        // The two requests run one after the other, so the channel request starts only after the
        // videos request has returned.
        val videosResponse = rapidApi.fetchChannelVideos(channelId)
        val channelResponse = rapidApi.fetchChannelInfo(channelId)

        // 处理视频列表
        if (videosResponse.isSuccessful && channelResponse.isSuccessful) {
            // Bodies are read only when both responses succeeded; each video item without a video
            // object is dropped by mapNotNull, and missing fields get placeholder text.
            val responseBody = videosResponse.body()
            val contents = responseBody?.contents
            val channelData = channelResponse.body()

            // If either body or contents is null, neither flow is updated and no error message is
            // set, so the screen stays empty once loading ends.
            if (contents != null && channelData != null) {
                // 映射视频数据
                val videoList = contents.mapNotNull { item ->
                    item.video?.let { video ->
                        ChannelVideoInfo(
                            id = video.videoId,
                            title = video.title,
                            description = video.descriptionSnippet?.text ?: "",
                            thumbnailURL = video.thumbnails?.firstOrNull()?.url ?: "",
                            publishedAt = video.publishedTimeText ?: "未知时间",
                            channelTitle = channelData.title ?: "频道",
                            duration = formatDuration(video.lengthSeconds),
                            viewCount = formatViewCount(video.stats?.views)
                        )
                    }
                }

                // 提取头像URL
                val avatarUrl = channelData.avatar
                    ?.firstOrNull { it.width == 176 }
                    ?.url
                    ?: channelData.avatar?.lastOrNull()?.url
                    ?: ""

                // 映射频道详情
                val info = ChannelInfo(
                    id = channelData.channelId ?: channelId,
                    title = channelData.title ?: "未知频道",
                    description = channelData.description ?: "",
                    thumbnailURL = avatarUrl,
                    subscriberCount = channelData.stats?.subscribersText ?: "未知",
                    videoCount = null,
                    customURL = channelData.canonicalBaseUrl
                )

                // Flows are updated before caching, so the UI shows the result even if writing the
                // cache throws, which the outer catch then reports.
                _videos.value = videoList
                _channelInfo.value = info
                cacheService.cacheVideos(videoList, channelId)
                cacheService.cacheChannelInfo(info, channelId)
                android.util.Log.d("ChannelDetail", "✅ 成功加载 ${videoList.size} 个视频和频道详情")
            }
        } else {
            // A failed request is shown on the screen instead of an empty list.
            val code = if (!videosResponse.isSuccessful) videosResponse.code() else channelResponse.code()
            // When both requests failed the videos response's code is the one shown.
            _errorMessage.value = "加载失败: HTTP $code"
        }
    }

    /**
     * 只获取频道视频列表
     */
    private suspend fun fetchVideos(channelId: String) {
        val response = rapidApi.fetchChannelVideos(channelId)

        if (response.isSuccessful) {
            val responseBody = response.body()
            val contents = responseBody?.contents

            // Null contents leave the videos that were already showing unchanged, with no error
            // message.
            if (contents != null) {
                // channelTitle comes from the current _channelInfo value, which on this path
                // loadVideos has already set from the cache before launching, with "频道" as the
                // fallback.
                val videoList = contents.mapNotNull { item ->
                    item.video?.let { video ->
                        ChannelVideoInfo(
                            id = video.videoId,
                            title = video.title,
                            description = video.descriptionSnippet?.text ?: "",
                            thumbnailURL = video.thumbnails?.firstOrNull()?.url ?: "",
                            publishedAt = video.publishedTimeText ?: "未知时间",
                            channelTitle = _channelInfo.value?.title ?: "频道",
                            duration = formatDuration(video.lengthSeconds),
                            viewCount = formatViewCount(video.stats?.views)
                        )
                    }
                }

                // Replaces any list shown earlier and overwrites the cached list for this channel.
                _videos.value = videoList
                cacheService.cacheVideos(videoList, channelId)
                android.util.Log.d("ChannelDetail", "✅ 成功加载 ${videoList.size} 个视频")
            }
        } else {
            _errorMessage.value = "加载失败: HTTP ${response.code()}"
        }
    }

    /**
     * 只获取频道详情（用于补充缓存中缺失的频道信息）
     */
    private suspend fun fetchChannelInfo(channelId: String) {
        val response = rapidApi.fetchChannelInfo(channelId)

        // A failed response or a null body here leaves errorMessage null, whereas fetchBoth and
        // fetchVideos set an HTTP message on failure.
        if (response.isSuccessful) {
            val channelData = response.body()
            channelData?.let {
                // Prefers the avatar whose width is 176, else the last avatar in the list, else an
                // empty string.
                val avatarUrl = it.avatar
                    ?.firstOrNull { avatar -> avatar.width == 176 }
                    ?.url
                    ?: it.avatar?.lastOrNull()?.url
                    ?: ""

                val info = ChannelInfo(
                    id = it.channelId ?: channelId,
                    title = it.title ?: "未知频道",
                    description = it.description ?: "",
                    thumbnailURL = avatarUrl,
                    subscriberCount = it.stats?.subscribersText ?: "未知",
                    videoCount = null,
                    customURL = it.canonicalBaseUrl
                )

                _channelInfo.value = info
                cacheService.cacheChannelInfo(info, channelId)
                android.util.Log.d("ChannelDetail", "✅ 频道详情已更新: ${info.title}")
            }
        }
    }

    /**
     * 强制刷新视频列表（清除缓存后重新加载）
     */
    fun refreshVideos(channelId: String) {
        android.util.Log.d("ChannelDetail", "🔄 强制刷新频道视频: $channelId")
        // Clearing runs first so the cache lookups in loadVideos happen after the clear.
        cacheService.clearCache(channelId)
        loadVideos(channelId)
    }

    /**
     * 格式化视频时长
     */
    private fun formatDuration(seconds: Int?): String {
        if (seconds == null) return "未知时长"
        // Integer division splits the total; for 3725 seconds minutes is 62 and remainingSeconds
        // is 5, then hours 1 and remainingMinutes 2 give "1:02:05", while 125 seconds gives
        // "2:05".
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return if (minutes >= 60) {
            val hours = minutes / 60
            val remainingMinutes = minutes % 60
            String.format("%d:%02d:%02d", hours, remainingMinutes, remainingSeconds)
        } else {
            String.format("%d:%02d", minutes, remainingSeconds)
        }
    }

    /**
     * 格式化观看次数
     */
    private fun formatViewCount(views: Long?): String {
        if (views == null) return "未知"
        // Thresholds are tested largest first so each count gets the biggest suffix that fits;
        // 1_234_567 becomes 1.234567 and prints "1.2M", and 999 falls through to "999".
        // String.format uses the default locale, so the decimal separator can vary.
        return when {
            views >= 1_000_000_000 -> String.format("%.1fB", views / 1_000_000_000.0)
            views >= 1_000_000 -> String.format("%.1fM", views / 1_000_000.0)
            views >= 1_000 -> String.format("%.1fK", views / 1_000.0)
            else -> views.toString()
        }
    }
}
