/*
 * Runs YouTube video searches through the RapidAPI service and exposes the outcome as three
 * read-only state flows: results, a loading flag and an error message. Each search launches a
 * coroutine in the view model scope, sets loading on and clears the old error, then maps the
 * response's video entries into YouTubeSearchResult items. HTTP failures, a null body and thrown
 * exceptions each set the error flow instead. clearResults resets results and error between
 * searches.
 */
package com.galridor.android.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.api.RapidApiConfig
import com.galridor.android.data.api.YouTubeSearchResult
import com.galridor.android.data.api.YouTubeUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class YouTubeSearchViewModel : ViewModel() {
    private val rapidApi = RapidApiConfig.rapidApiService

    /**
     * Only this class writes the mutable flows; observers get the read-only views below.
     */
    private val _searchResults = MutableStateFlow<List<YouTubeSearchResult>>(emptyList())
    val searchResults: StateFlow<List<YouTubeSearchResult>> = _searchResults.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Each call starts its own coroutine and keeps no handle to earlier ones, so overlapping
     * searches are not cancelled and each writes its own outcome as it finishes.
     */
    fun searchVideos(query: String, maxResults: Int = 20) {
        viewModelScope.launch {
            _isLoading.value = true
            // Results are not cleared here, so the previous list stays visible while loading and
            // after a failed search.
            _errorMessage.value = null

            try {
                Log.d("YouTubeSearch", "🔍 开始搜索: $query")

                val searchResponse = rapidApi.searchYouTubeVideos(
                    query = query
                )

                if (searchResponse.isSuccessful) {
                    val response = searchResponse.body()

                    if (response != null) {
                        // maxResults is applied only after filtering, and it is not sent to the
                        // API. For example, 30 contents holding 25 videos with maxResults 20
                        // yields 20 items.
                        val results = response.contents
                            // 过滤出视频类型，过滤特殊内容
                            .filter { it.type == "video" && it.video != null }
                            .mapNotNull { content ->
                                content.video?.let { video ->
                                    YouTubeSearchResult(
                                        id = video.videoId,
                                        title = video.title,
                                        description = video.descriptionSnippet ?: "",
                                        channelTitle = video.author.title,
                                        channelId =  video.author.channelId,
                                        publishedAt = video.publishedTimeText ?: "Unknown",
                                        thumbnailUrl = video.thumbnails.firstOrNull()?.url ?: "",
                                        duration = YouTubeUtils.formatDuration(video.lengthSeconds),
                                        viewCount = YouTubeUtils.formatViewCount(video.stats.views),
                                        videoUrl = "https://www.youtube.com/watch?v=${video.videoId}"
                                    )
                                }
                            }
                            .take(maxResults)

                        _searchResults.value = results
                        Log.d("YouTubeSearch", "✅ 搜索成功: 找到 ${results.size} 个视频")
                    } else {
                        // A successful response with no body is reported as an error, and the
                        // earlier results are kept.
                        _errorMessage.value = "搜索结果为空"
                        Log.e("YouTubeSearch", "❌ 搜索结果为空")
                    }
                } else {
                    // The message carries the HTTP status code.
                    val errorMsg = "搜索失败: ${searchResponse.code()}"
                    _errorMessage.value = errorMsg
                    Log.e("YouTubeSearch", "❌ $errorMsg")
                }
            } catch (e: Exception) {
                val errorMsg = "网络错误: ${e.message}"
                _errorMessage.value = errorMsg
                Log.e("YouTubeSearch", "❌ $errorMsg", e)
            } finally {
                // Runs on every path, so loading is always switched off once the search ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * isLoading is left unchanged, so a search still running can refill the list afterwards.
     */
    fun clearResults() {
        _searchResults.value = emptyList()
        _errorMessage.value = null
    }
}
