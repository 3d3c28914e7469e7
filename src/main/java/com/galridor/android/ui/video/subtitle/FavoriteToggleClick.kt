/*
 * Acts as a click callback that asks the server to flip a phrase's favorite state and copies the
 * reply into isFavorite. isToggling is set before the coroutine starts and cleared in finally, so
 * clicks are ignored while a request is in flight.
 */
package com.galridor.android.ui.video.subtitle

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.repository.UserPreferencesRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 收藏切换点击处理 lambda
 * 发送 API 请求并更新本地收藏状态
 */
class FavoriteToggleClick(
    private val phrase: VideoPhrase,
    private val scope: CoroutineScope,
    private val isToggling: MutableState<Boolean>,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val isFavorite: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Ids of zero or less are only logged, and a click during an active toggle does nothing.
        if (phrase.id > 0 && !isToggling.value) {
            isToggling.value = true
            scope.launch {
                try {
                    // Without a stored token no request is sent, and the finally block still
                    // clears the flag.
                    val accessToken = userPreferencesRepository.getAccessToken()
                    if (accessToken != null) {
                        val response = ApiConfig.phraseApiService
                            .togglePhraseExtractionFavorite("Token $accessToken", phrase.id)

                        if (response.isSuccessful && response.body() != null) {
                            val toggleResponse = response.body()!!
                            // The state returned by the server is used instead of negating the
                            // local value, so the two stay in step.
                            isFavorite.value = toggleResponse.isFavorite
                            Log.d("PhraseDetailSheet", "📱 收藏状态更新: ${if (isFavorite.value) "已收藏" else "已取消收藏"}")
                        } else {
                            Log.e("PhraseDetailSheet", "❌ 短语收藏操作失败: ${response.code()}")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("PhraseDetailSheet", "❌ 短语收藏操作异常", e)
                } finally {
                    // This runs after success, an HTTP error and an exception alike.
                    isToggling.value = false
                }
            }
        } else if (phrase.id <= 0) {
            Log.w("PhraseDetailSheet", "⚠️ 短语ID无效 (${phrase.id})，无法切换收藏状态")
        }
    }
}
