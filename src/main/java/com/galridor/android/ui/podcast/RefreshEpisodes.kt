/*
 * Handles a pull-to-refresh. With a stored token, it asks the podcast API on the IO dispatcher to
 * refresh the subscribed episodes, replaces the episode list on success and then reloads the
 * subscriptions. Failures are only logged, and the refreshing flag stays on for at least one
 * second before it is cleared.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.repository.UserPreferencesRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 刷新剧集
 */
suspend fun refreshEpisodes(
    userPreferencesRepository: UserPreferencesRepository,
    context: Context,
    isRefreshing: MutableState<Boolean>,
    episodes: MutableState<List<PodcastEpisodeRecommendation>>,
    subscribedPodcasts: MutableState<List<PodcastRecommendation>>
) {
    val startTime = System.currentTimeMillis()
    isRefreshing.value = true

    run {
        try {
            Log.d("PodcastScreen", "🔄 用户下拉刷新，主动同步最新剧集...")
            val token = userPreferencesRepository.getAccessToken()

            if (token == null) {
                Log.w("PodcastScreen", "⚠️ 未登录，无法刷新")
                // This leaves only the run block, not the function, so the minimum wait and the
                // reset of isRefreshing still happen.
                return@run
            }

            // 调用刷新API
            val response = withContext(Dispatchers.IO) {
                ApiConfig.podcastApiService.refreshSubscribedEpisodes("Token $token")
            }
            if (response.isSuccessful) {
                // A null body gives an empty list, which clears the episodes shown instead of
                // keeping the old ones.
                val episodesList = response.body()?.data ?: emptyList()
                episodes.value = episodesList
                Log.d("PodcastScreen", "✅ 刷新完成，同步并获取了 ${episodesList.size} 个剧集")
            } else {
                Log.e("PodcastScreen", "❌ 刷新失败: ${response.code()}")
            }

            // 刷新订阅列表
            loadSubscriptions(context) { subscriptionsList ->
                subscribedPodcasts.value = subscriptionsList
            }
        } catch (e: Exception) {
            // Catching here keeps any thrown exception from skipping the timing code below and
            // leaving isRefreshing set to true.
            Log.e("PodcastScreen", "❌ 刷新异常: ${e.message}", e)
        }
    }

    // 确保加载动画至少显示1秒
    val elapsedTime = System.currentTimeMillis() - startTime
    val minDuration = 1000L
    if (elapsedTime < minDuration) {
        // For example, a refresh that finishes in 300 ms waits 700 ms more, while one that takes
        // 1500 ms does not wait.
        delay(minDuration - elapsedTime)
    }
    isRefreshing.value = false
}
