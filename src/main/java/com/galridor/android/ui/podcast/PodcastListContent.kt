/*
 * Builds the LazyColumn content for podcast subscriptions, with one row per recommendation and a
 * tap handler that toggles that podcast's subscription over the network. The instance is passed as
 * the list's content lambda. It reads three shared MutableStates while composing and writes them
 * from the handler, so Compose redraws the rows. On a tap, the handler marks the row as toggling,
 * loads the access token and calls toggleSubscription on the IO dispatcher. It then works out the
 * new state from the response, updates the subscribed set and clears the mark.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * togglingId holds a single id, so tapping a second row while one request is pending moves the
 * loading mark to that row.
 */
internal class PodcastListContent(
    private val recommendations: MutableState<List<PodcastRecommendation>>,
    private val subscribedIds: MutableState<Set<String>>,
    private val togglingId: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
) : Function1<LazyListScope, Unit> {
    /**
     * The parameter is the list's receiver scope. Because recommendations.value is read here,
     * assigning a new list rebuilds the rows.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // No key is supplied, so rows are identified by their position in the list.
        LazyColumn.items(recommendations.value) { recommendation ->
            PodcastSubscriptionRow(
                recommendation = recommendation,
                isSubscribed = subscribedIds.value.contains(recommendation.id),
                isToggling = togglingId.value == recommendation.id,
                onToggleSubscribe = {
                    Log.d("PodcastManagement", "🔄 开始切换订阅: ${recommendation.name}")
                    Log.d("PodcastManagement", "当前状态: ${if (subscribedIds.value.contains(recommendation.id)) "已订阅" else "未订阅"}")

                    togglingId.value = recommendation.id

                    coroutineScope.launch {
                        try {
                            // A repository is built on each tap from the captured context.
                            val prefsRepository = UserPreferencesRepository(context)
                            val token = prefsRepository.getAccessToken()
                            Log.d("PodcastManagement", "Token存在: ${token != null}")

                            // Without a token the subscribed set is left unchanged, but the
                            // finally block still clears the loading mark.
                            if (token == null) {
                                Log.e("PodcastManagement", "❌ Token为空，用户未登录")
                                return@launch
                            }

                            // Only the call moves to IO. The state writes below run back on the
                            // coroutineScope's own dispatcher.
                            val response = withContext(Dispatchers.IO) {
                                toggleSubscription(token, recommendation)
                            }

                            Log.d("PodcastManagement", "HTTP响应码: ${response.code()}")
                            Log.d("PodcastManagement", "响应成功: ${response.isSuccessful}")

                            // A non-2xx response leaves the subscribed set as it was.
                            if (response.isSuccessful) {
                                val body = response.body()
                                Log.d("PodcastManagement", "响应体: $body")
                                Log.d("PodcastManagement", "success: ${body?.success}")
                                Log.d("PodcastManagement", "message: ${body?.message}")
                                Log.d("PodcastManagement", "subscribed: ${body?.subscribed}")

                                // Prefer the server's flag; otherwise infer from the message, else flip the local state
                                val subscribedFromResponse = body?.isSubscribed ?: body?.subscribed
                                // The branches are checked in order. For example, if both flags
                                // are null and the message contains 取消, the result is false. A
                                // message containing both 订阅成功 and 取消 yields true. If the body is
                                // null, the local set is flipped as it stands after the request
                                // returns, not as it stood at tap time.
                                val newSubscribed = when {
                                    subscribedFromResponse != null -> subscribedFromResponse
                                    body?.message?.contains("订阅成功", ignoreCase = true) == true -> true
                                    body?.message?.contains("取消", ignoreCase = true) == true -> false
                                    subscribedIds.value.contains(recommendation.id) -> false
                                    else -> true
                                }

                                Log.d("PodcastManagement", "新订阅状态: $newSubscribed")

                                // Set plus and minus return new sets, so the assignment triggers
                                // recomposition. Adding an id already present, or removing one
                                // that is absent, leaves the contents unchanged.
                                subscribedIds.value = if (newSubscribed) {
                                    subscribedIds.value + recommendation.id
                                } else {
                                    subscribedIds.value - recommendation.id
                                }

                                Log.d("PodcastManagement", "✅ ${recommendation.name} ${if (newSubscribed) "已订阅" else "已取消订阅"}")
                            } else {
                                Log.e("PodcastManagement", "❌ 请求失败: ${response.message()}")
                                val errorBody = response.errorBody()
                                // The error body is read here for logging only.
                                Log.e("PodcastManagement", "错误内容: ${errorBody?.string()}")
                            }
                        } catch (e: Exception) {
                            Log.e("PodcastManagement", "❌ 切换订阅失败: ${e.message}", e)
                        } finally {
                            // Runs on success, HTTP failure, exception and early return alike, so
                            // no row stays stuck loading. A row tapped since keeps its own flag.
                            if (togglingId.value == recommendation.id) togglingId.value = null
                            Log.d("PodcastManagement", "🔄 重置loading状态")
                        }
                    }
                }
            )
        }
    }
}
