/*
 * Runs three video-detail actions on a caller-supplied coroutine scope and reports every outcome
 * through callbacks rather than return values. handleDejaGeneration returns the Job that
 * cancelDejaGeneration later takes to stop the work, and cancelDejaGeneration also asks the server
 * to drop it. Each subtitle call builds its own SubtitleRepository from the preferences
 * repository. Favorite toggling calls the word API directly with the stored access token.
 */
package com.galridor.android.ui.video

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 处理Deja字幕生成
 *
 * 封装字幕生成的完整流程，包括成功/失败/取消处理。
 *
 * @param videoId YouTube 视频 ID
 * @param videoTitle 视频标题
 * @param userPreferencesRepository 用户偏好仓库
 * @param scope 协程作用域
 * @param onGenerationStart 开始生成时的回调
 * @param onGenerationSuccess 生成成功时的回调
 * @param onGenerationFailure 生成失败时的回调
 * @param onGenerationCancel 生成取消时的回调
 * @return 生成任务的Job
 */
fun handleDejaGeneration(
    videoId: String,
    videoTitle: String,
    userPreferencesRepository: UserPreferencesRepository,
    scope: CoroutineScope,
    onGenerationStart: () -> Unit,
    onGenerationSuccess: (List<Subtitle>) -> Unit,
    onGenerationFailure: (String?) -> Unit,
    onGenerationCancel: () -> Unit
): Job {
    // The start callback runs synchronously before the coroutine is launched, so the caller can
    // show progress even if the launched work ends at once.
    onGenerationStart()
    Log.d("VideoDetail", "🎯 开始生成Deja字幕")

    return scope.launch {
        try {
            val subtitleRepository = SubtitleRepository(userPreferencesRepository)
            val result = subtitleRepository.generateDejaSubtitles(
                videoId,
                "https://www.youtube.com/watch?v=$videoId",
                videoTitle
            )

            // A Result failure and a thrown non-cancellation exception both end in
            // onGenerationFailure, and the message passed on may be null.
            result.onSuccess { subtitles ->
                Log.d("VideoDetail", "✅ Deja字幕生成成功: ${subtitles.size}条")
                onGenerationSuccess(subtitles)
            }.onFailure { error ->
                Log.e("VideoDetail", "❌ Deja字幕生成失败: ${error.message}")
                onGenerationFailure(error.message)
            }
        } catch (e: Exception) {
            // Cancelling the returned Job raises this at a suspension point. Because it is caught
            // here, the coroutine calls onGenerationCancel and completes instead of propagating
            // the cancellation.
            if (e is CancellationException) {
                Log.d("VideoDetail", "📱 用户取消了Deja字幕生成")
                onGenerationCancel()
            } else {
                Log.e("VideoDetail", "❌ Deja字幕生成异常", e)
                onGenerationFailure(e.message)
            }
        }
    }
}

/**
 * 处理取消Deja字幕生成
 *
 * 取消进行中的字幕生成任务，并通知后端。
 *
 * @param videoId YouTube 视频 ID
 * @param dejaGenerationJob 当前的生成任务
 * @param userPreferencesRepository 用户偏好仓库
 * @param scope 协程作用域
 * @param onCancelled 取消完成后的回调
 */
fun cancelDejaGeneration(
    videoId: String,
    dejaGenerationJob: Job?,
    userPreferencesRepository: UserPreferencesRepository,
    scope: CoroutineScope,
    onCancelled: () -> Unit
) {
    Log.d("VideoDetail", "❌ 用户点击取消按钮 - 取消任务")

    // 1. 取消协程任务
    dejaGenerationJob?.cancel()

    // 2. 通知服务器取消任务
    scope.launch {
        // Launched on scope rather than on the cancelled job, so the server request still goes out
        // as long as scope itself is active.
        val subtitleRepository = SubtitleRepository(userPreferencesRepository)
        subtitleRepository.cancelDejaSubtitleGeneration(videoId)
    }

    // Runs right away, without waiting for the server request launched above to finish.
    onCancelled()
}

/**
 * 处理单词收藏切换
 *
 * 切换单词的收藏状态，并通知后端同步。
 *
 * @param word 要切换收藏状态的单词
 * @param currentIsFavorite 当前收藏状态
 * @param userPreferencesRepository 用户偏好仓库
 * @param scope 协程作用域
 * @param onToggleSuccess 收藏状态更新成功时的回调，返回新状态和收藏单词列表
 * @param onToggleFailure 收藏状态更新失败时的回调
 */
fun handleWordFavoriteToggle(
    word: String,
    currentIsFavorite: Boolean,
    userPreferencesRepository: UserPreferencesRepository,
    scope: CoroutineScope,
    onToggleSuccess: (Boolean, List<String>) -> Unit,
    onToggleFailure: () -> Unit
) {
    scope.launch {
        try {
            val apiService = ApiConfig.wordApiService
            val accessToken = userPreferencesRepository.getAccessToken()

            // A missing token still sends the header, as "Token " with nothing after it.
            val response = apiService.toggleFavorite(
                "Token ${accessToken ?: ""}",
                word,
                "toggle"
            )

            if (response.isSuccessful && response.body() != null) {
                val newIsFavorite = response.body()!!.isFavorite
                val favoriteWords = if (newIsFavorite) {
                    // Only the toggled word is returned, lowercased: toggling "Apple" on gives
                    // ["apple"], and toggling it off gives an empty list.
                    listOf(word.lowercase())
                } else {
                    emptyList()
                }

                onToggleSuccess(newIsFavorite, favoriteWords)
                Log.d("VideoDetail", "✅ 单词收藏状态更新: $word -> $newIsFavorite")
            } else {
                // Non-2xx responses and successful responses without a body both land here.
                Log.e("VideoDetail", "❌ 收藏切换失败: ${response.code()}")
                onToggleFailure()
            }
        } catch (e: Exception) {
            Log.e("VideoDetail", "❌ 收藏切换异常: ${e.message}")
            onToggleFailure()
        }
    }
}
