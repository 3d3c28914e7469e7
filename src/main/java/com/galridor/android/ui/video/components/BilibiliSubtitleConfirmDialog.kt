/*
 * Shows a confirmation sheet for collecting a Bilibili video's subtitles and runs the collection
 * in a coroutine when the user confirms. The coroutine turns the video id or URL into a BV id,
 * asks SubtitleRepository to collect subtitles, then loads them by the returned database id and
 * reports each result through the callbacks. The caller owns the collecting flag and the Job: this
 * code only reports changes to them through onCollectingStateChange and onCollectionJobUpdate, and
 * gets the current Job back as collectionJob so that cancelling can stop it. Closing the sheet
 * only hides it, while cancelling stops the local Job and also asks the backend to stop.
 */
package com.galridor.android.ui.video.components

import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.components.BilibiliSubtitleConfirmSheet
import com.galridor.android.ui.video.player.BilibiliPlayerHelper
import com.galridor.android.ui.video.subtitle.Subtitle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * B站字幕收集确认对话框
 *
 * 功能：显示字幕收集确认对话框，处理B站字幕收集逻辑
 */
@Composable
fun BilibiliSubtitleConfirmDialog(
    showDialog: Boolean,
    videoId: String,
    videoTitle: String,
    videoDuration: Double,
    isCollecting: Boolean,
    webViewRef: WebView?,
    userPreferencesRepository: UserPreferencesRepository,
    collectionJob: Job?,
    onDialogDismiss: () -> Unit,
    onCollectingStateChange: (Boolean) -> Unit,
    onCollectionJobUpdate: (Job?) -> Unit,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDatabaseIdUpdated: (String) -> Unit,
    onLoadingStateChange: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onDejaSubtitlesDetected: (Boolean) -> Unit,
    onPhrasesDetected: (Boolean) -> Unit
) {
    // Jobs launched here belong to the composition, so leaving it cancels the collection. That
    // cancellation ends in the catch block of handleBilibiliSubtitleCollection as a
    // CancellationException.
    val scope = rememberCoroutineScope()

    if (showDialog) {
        Log.d("VideoDetail", "🎬 显示B站字幕收集对话框 - videoDuration: $videoDuration")
        // getAccessToken uses runBlocking, so the thread that calls it waits until the repository
        // returns the token.
        BilibiliSubtitleConfirmSheet(
            videoId = videoId,
            videoDuration = videoDuration,
            isCollecting = isCollecting,
            getAccessToken = { runBlocking { userPreferencesRepository.getAccessToken() } },
            onConfirm = {
                handleBilibiliSubtitleCollection(
                    scope = scope,
                    videoId = videoId,
                    videoTitle = videoTitle,
                    webViewRef = webViewRef,
                    userPreferencesRepository = userPreferencesRepository,
                    onCollectingStateChange = onCollectingStateChange,
                    onCollectionJobUpdate = onCollectionJobUpdate,
                    onDialogDismiss = onDialogDismiss,
                    onSubtitlesLoaded = onSubtitlesLoaded,
                    onDatabaseIdUpdated = onDatabaseIdUpdated,
                    onLoadingStateChange = onLoadingStateChange,
                    onError = onError,
                    onDejaSubtitlesDetected = onDejaSubtitlesDetected,
                    onPhrasesDetected = onPhrasesDetected
                )
            },
            onCancel = {
                handleCancelCollection(
                    scope = scope,
                    videoId = videoId,
                    collectionJob = collectionJob,
                    userPreferencesRepository = userPreferencesRepository,
                    onCollectingStateChange = onCollectingStateChange,
                    onCollectionJobUpdate = onCollectionJobUpdate,
                    onDialogDismiss = onDialogDismiss
                )
            },
            onDismiss = remember(isCollecting, onDialogDismiss) {
                {
                    // Dismissing only closes the sheet and never touches the Job, so a running
                    // collection carries on. The lambda is remembered with isCollecting and
                    // onDialogDismiss as keys, so it is rebuilt only when one of them changes.
                    Log.d("VideoDetail", if (isCollecting) "📱 用户关闭对话框 - 任务继续在后台运行" else "📱 用户关闭对话框")
                    onDialogDismiss()
                }
            }
        )
    }
}

/**
 * 处理B站字幕收集
 */
private fun handleBilibiliSubtitleCollection(
    scope: CoroutineScope,
    videoId: String,
    videoTitle: String,
    webViewRef: WebView?,
    userPreferencesRepository: UserPreferencesRepository,
    onCollectingStateChange: (Boolean) -> Unit,
    onCollectionJobUpdate: (Job?) -> Unit,
    onDialogDismiss: () -> Unit,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDatabaseIdUpdated: (String) -> Unit,
    onLoadingStateChange: (Boolean) -> Unit,
    onError: (String?) -> Unit,
    onDejaSubtitlesDetected: (Boolean) -> Unit,
    onPhrasesDetected: (Boolean) -> Unit
) {
    Log.d("VideoDetail", "✅ 用户确认，开始收集B站字幕...")

    // The flag is set before the launch, so the sheet shows the collecting state even before the
    // coroutine starts.
    onCollectingStateChange(true)

    val job = scope.launch {
        try {
            val subtitleRepository = SubtitleRepository(userPreferencesRepository)

            // The WebView URL is only used for b23.tv ids; the when below replaces it in every
            // other case.
            var fullUrl = webViewRef?.url
            Log.d("VideoDetail", "🌐 WebView URL: $fullUrl")

            fullUrl = when {
                videoId.contains("b23.tv") -> fullUrl ?: "https://$videoId"
                videoId.contains("bilibili.com") -> videoId
                else -> "https://www.bilibili.com/video/$videoId"
            }

            Log.d("VideoDetail", "📋 原始videoId: $videoId")
            Log.d("VideoDetail", "📋 完整URL: $fullUrl")

            // An embedded player URL is rewritten to the normal video page, with the page number
            // as the p parameter. If no BV id can be read from it, the player URL is kept and the
            // next step fails.
            if (fullUrl.contains("player.bilibili.com")) {
                val bvid = BilibiliPlayerHelper.extractVideoId(fullUrl)
                val pageNum = BilibiliPlayerHelper.extractPageNumber(fullUrl)
                if (bvid != null) {
                    fullUrl = "https://www.bilibili.com/video/$bvid/?p=$pageNum"
                    Log.d("VideoDetail", "🔄 转换播放器URL: $fullUrl")
                }
            }

            // If no BV id is found, the state is reset and the sheet closed before the error is
            // reported. return@launch ends only this coroutine.
            val bvid = BilibiliPlayerHelper.extractVideoId(fullUrl)
                ?: run {
                    Log.e("VideoDetail", "❌ 无法提取BV号: $fullUrl")
                    onCollectingStateChange(false)
                    onCollectionJobUpdate(null)
                    onDialogDismiss()
                    onError("无法识别B站视频ID")
                    return@launch
                }

            Log.d("VideoDetail", "🎬 调用B站字幕收集API")
            Log.d("VideoDetail", "   BV号: $bvid")
            Log.d("VideoDetail", "   标题: $videoTitle")
            Log.d("VideoDetail", "   URL: $fullUrl")

            val result = subtitleRepository.collectBilibiliSubtitles(
                bvId = bvid,
                videoUrl = fullUrl,
                videoTitle = videoTitle
            )

            result.onSuccess { response ->
                Log.d("VideoDetail", "✅ B站字幕收集成功")
                // The id is taken from videoInfo.videoId, then from the top-level videoId, and 0
                // if both are null. A result of 0 or less goes to the else branch as an invalid
                // id.
                val dbVideoId = response.videoInfo?.videoId
                    ?: response.videoId
                    ?: 0

                Log.d("VideoDetail", "   video_id: $dbVideoId")

                if (dbVideoId > 0) {
                    onDatabaseIdUpdated(dbVideoId.toString())
                    Log.d("VideoDetail", "✅ 保存B站视频数据库ID: $dbVideoId")

                    // Waits a fixed 1500 ms after saving the database id before the loading flag
                    // is set and the subtitles are fetched.
                    delay(1500)
                    onLoadingStateChange(true)

                    Log.d("VideoDetail", "🔄 使用数据库ID加载字幕: $dbVideoId")
                    val subtitlesResult = subtitleRepository.getVideoSubtitles(dbVideoId.toString())
                    subtitlesResult.onSuccess { subtitlesData ->
                        onSubtitlesLoaded(subtitlesData)
                        // Only an exact "deja" subtitleType counts. On the next line, a null
                        // hasPhrases counts as false.
                        val hasDeja = subtitlesData.any { it.subtitleType == "deja" }
                        onDejaSubtitlesDetected(hasDeja)
                        onPhrasesDetected(subtitlesData.any { it.hasPhrases == true })
                        // Success and failure both clear loading, then collecting, then the Job,
                        // then close the sheet. On failure, the error is reported first.
                        onLoadingStateChange(false)
                        onCollectingStateChange(false)
                        onCollectionJobUpdate(null)
                        onDialogDismiss()
                        Log.d("VideoDetail", "✅ 字幕加载成功: ${subtitlesData.size}条")
                    }
                    subtitlesResult.onFailure { err ->
                        Log.e("VideoDetail", "❌ 字幕加载失败: ${err.message}")
                        onError(err.message)
                        onLoadingStateChange(false)
                        onCollectingStateChange(false)
                        onCollectionJobUpdate(null)
                        onDialogDismiss()
                    }
                } else {
                    Log.e("VideoDetail", "❌ 无效的video_id: $dbVideoId")
                    onCollectingStateChange(false)
                    onCollectionJobUpdate(null)
                    onDialogDismiss()
                    onError("字幕收集失败：无效的视频ID")
                }
            }

            // This covers a failed collect call. A failure while loading subtitles is handled
            // inside onSuccess above.
            result.onFailure { err ->
                onCollectingStateChange(false)
                onCollectionJobUpdate(null)
                onDialogDismiss()
                onError(err.message)
                Log.e("VideoDetail", "❌ B站字幕收集失败: ${err.message}")
            }

        } catch (e: Exception) {
            // The reset runs for every exception, including cancellation. Only a cancellation
            // skips onError, so cancelling on purpose shows no error.
            onCollectingStateChange(false)
            onCollectionJobUpdate(null)
            onDialogDismiss()
            if (e is CancellationException) {
                Log.d("VideoDetail", "📱 用户取消了B站字幕收集")
            } else {
                onError(e.message)
                Log.e("VideoDetail", "❌ B站字幕收集异常", e)
            }
        }
    }

    // The caller keeps this Job, and handleCancelCollection gets it back as collectionJob to
    // cancel it.
    onCollectionJobUpdate(job)
}

/**
 * 处理取消收集
 */
private fun handleCancelCollection(
    scope: CoroutineScope,
    videoId: String,
    collectionJob: Job?,
    userPreferencesRepository: UserPreferencesRepository,
    onCollectingStateChange: (Boolean) -> Unit,
    onCollectionJobUpdate: (Job?) -> Unit,
    onDialogDismiss: () -> Unit
) {
    Log.d("VideoDetail", "❌ 用户点击取消按钮 - 取消B站字幕收集任务")

    // Cancelling sends the collection coroutine into its catch block, which resets the state as
    // well. A null collectionJob skips this step.
    collectionJob?.cancel()
    onCollectionJobUpdate(null)

    // The backend cancel call runs in a separate coroutine that nothing tracks. It uses the same
    // composition scope, so it stops if the composable leaves composition.
    scope.launch {
        val subtitleRepository = SubtitleRepository(userPreferencesRepository)
        // A URL-like id is reduced to its BV id if one can be extracted, and otherwise sent
        // unchanged. A plain id such as "BV1abc" is sent as it is.
        val bvid = if (videoId.contains("bilibili.com") || videoId.contains("b23.tv")) {
            BilibiliPlayerHelper.extractVideoId(videoId) ?: videoId
        } else {
            videoId
        }
        Log.d("VideoDetail", "🛑 调用后端取消API: $bvid")
        subtitleRepository.cancelBilibiliSubtitleCollection(bvid)
    }

    // The local state is reset and the sheet closed right away, without waiting for the backend
    // call to return.
    onCollectingStateChange(false)
    onDialogDismiss()
}
