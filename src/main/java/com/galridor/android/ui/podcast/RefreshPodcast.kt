/*
 * Reloads a podcast's episodes from the API when the user asks, publishes them to the shared
 * episodes state and writes them to the cache.
 */
package com.galridor.android.ui.podcast

import android.content.SharedPreferences
import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries
import com.google.gson.Gson

suspend fun refreshPodcast(
    isLoading: MutableState<Boolean>,
    podcast: PodcastSeries,
    episodes: MutableState<List<PodcastEpisode>>,
    gson: Gson,
    sharedPreferences: SharedPreferences
) {
    // The flag is set before the request and cleared in finally, so loading stops even when the
    // refresh fails.
    isLoading.value = true
    try {
        Log.d("PodcastDetail", "🔄 用户手动刷新...")
        val loadedEpisodes = loadFromApi(podcast)
        episodes.value = loadedEpisodes
        saveToCache(podcast, gson, sharedPreferences, loadedEpisodes)
        Log.d("PodcastDetail", "✅ 刷新成功，已更新缓存: ${loadedEpisodes.size} 个剧集")
    } catch (e: Exception) {
        Log.e("PodcastDetail", "❌ 刷新失败: ${e.message}")
    } finally {
        isLoading.value = false
    }
}
