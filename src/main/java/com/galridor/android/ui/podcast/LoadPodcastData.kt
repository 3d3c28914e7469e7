/*
 * Fills Compose state with podcast recommendations and, when a token is stored, with the user's
 * subscribed podcast ids, setting a loading flag while the work runs. The two requests run one
 * after the other on the IO dispatcher. Unsuccessful responses leave the matching state unchanged,
 * and exceptions are only logged.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadPodcastData(
    context: Context,
    isLoading: MutableState<Boolean>,
    recommendations: MutableState<List<PodcastRecommendation>>,
    subscribedIds: MutableState<Set<String>>,
) {
    isLoading.value = true
    try {
        val token = UserPreferencesRepository(context).getAccessToken()

        val recsResponse = withContext(Dispatchers.IO) { fetchRecommendations() }
        if (recsResponse.isSuccessful) {
            recsResponse.body()?.let { body ->
                if (body.success) {
                    recommendations.value = body.data
                    Log.d("PodcastManagement", "✅ 加载了 " + recommendations.value.size + " 个推荐播客")
                }
            }
        }

        // Subscriptions need a logged-in user
        if (token != null) {
            val subsResponse = withContext(Dispatchers.IO) { fetchSubscriptions(token) }
            if (subsResponse.isSuccessful) {
                subsResponse.body()?.let { body ->
                    if (body.success) {
                        // Only ids are kept, and the set drops duplicates, so two entries with id
                        // "a" count once in the logged size.
                        subscribedIds.value = body.subscriptions.map { it.id }.toSet()
                        Log.d("PodcastManagement", "✅ 已订阅 " + subscribedIds.value.size + " 个播客")
                    }
                }
            }
        }
    } catch (e: Exception) {
        Log.e("PodcastManagement", "❌ 加载失败: " + e.message, e)
    } finally {
        // Runs after success and failure alike, so the flag does not stay true.
        isLoading.value = false
    }
}
