/*
 * Shows a cloud-transcription confirmation sheet for a podcast episode while showDialog is true.
 * Confirming closes the dialog, shows progress, then launches a coroutine that runs the
 * transcription. On success it delivers the subtitles, clears the loading state, hides progress
 * and passes on any backend database id. On failure it forwards the error and hides progress. The
 * private wrapper below logs the inputs and turns exceptions thrown by the package-level
 * transcription function into an onError message.
 */
package com.galridor.android.ui.video.components

import android.content.Context
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.galridor.android.ui.components.PodcastSubtitleConfirmSheet
import com.galridor.android.ui.video.subtitle.Subtitle

import kotlinx.coroutines.launch

/**
 * 播放列表字幕确认对话框
 *
 * 显示异步转录选项（云端ASR）
 */
@Composable
fun PodcastSubtitleConfirmDialog(
    showDialog: Boolean,
    videoDuration: Double,  // 音频时长
    context: Context,       // 应用上下文
    episodeUuid: String?,
    seriesName: String?,
    episodeTitle: String,
    audioUrl: String?,
    coverImageUrl: String?,
    getAccessToken: (() -> String)? = null,  // 获取Token的函数
    onDialogDismiss: () -> Unit,
    onShowProgress: () -> Unit,
    onHideProgress: () -> Unit,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDatabaseIdUpdated: (String) -> Unit,
    onError: (String) -> Unit,
    onLoadingStateChange: (Boolean) -> Unit
) {
    // The scope is tied to this composition, so a transcription launched from it is cancelled if
    // the composable leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // When false, the sheet is not composed at all, so hiding the dialog removes it entirely.
    if (showDialog) {
        PodcastSubtitleConfirmSheet(
            durationSeconds = videoDuration,
            getAccessToken = getAccessToken,
            onAsyncTranscription = {
                // 播放列表强制云端转录
                Log.d("VideoDetail", "🎙️ 用户确认云端转录，开始...")
                onDialogDismiss()
                onShowProgress()

                coroutineScope.launch {
                    // 调用播放列表异步转写逻辑
                    handlePodcastCloudTranscription(
                        context = context,
                        episodeUuid = episodeUuid ?: "",
                        seriesName = seriesName ?: "",
                        episodeTitle = episodeTitle,
                        audioUrl = audioUrl ?: "",
                        coverImageUrl = coverImageUrl,
                        onSuccess = { newSubtitles, databaseId ->
                            onSubtitlesLoaded(newSubtitles)
                            onLoadingStateChange(false)
                            onHideProgress()
                            // 如果后端返回了数据库ID，通知更新
                            databaseId?.let {
                                // The backend id arrives as an Int and is forwarded as text, e.g.
                                // 42 becomes "42". A null id skips onDatabaseIdUpdated, leaving
                                // the caller's current id unchanged.
                                Log.d("VideoDetail", "✅ 后端返回数据库ID: $it")
                                onDatabaseIdUpdated(it.toString())
                                Log.d("VideoDetail", "✅ 已更新currentDatabaseId: $it")
                            }
                        },
                        onError = { error ->
                            onError(error)
                            onHideProgress()
                        }
                    )
                }
            },
            onCancel = remember(onDialogDismiss) {
                {
                    // Cancel only closes the dialog and starts no transcription. Because of the
                    // remember key, the lambda is rebuilt only when onDialogDismiss changes.
                    Log.d("VideoDetail", "用户取消云端转录")
                    onDialogDismiss()
                }
            },
            onDismiss = remember(onDialogDismiss) {
                {
                    // Dismissing the sheet is handled like cancel, without the log line.
                    onDialogDismiss()
                }
            }
        )
    }
}

/**
 * 处理播放列表异步转写（云端ASR）
 */
private suspend fun handlePodcastCloudTranscription(
    context: Context,
    episodeUuid: String,
    seriesName: String,
    episodeTitle: String,
    audioUrl: String,
    coverImageUrl: String?,
    onSuccess: (List<Subtitle>, Int?) -> Unit,
    onError: (String) -> Unit
) {
    try {
        Log.d("VideoDetail", "🎙️ 开始云端转录")
        Log.d("VideoDetail", "   - episodeUuid: $episodeUuid")
        Log.d("VideoDetail", "   - seriesName: $seriesName")
        Log.d("VideoDetail", "   - episodeTitle: $episodeTitle")
        // Values that were null at the call site arrive here as empty strings, so the log shows
        // blanks rather than null.
        Log.d("VideoDetail", "   - audioUrl: $audioUrl")

        // The fully qualified name targets the same-named function in the ui.video package. An
        // unqualified call would resolve to this private function and recurse.
        com.galridor.android.ui.video.handlePodcastCloudTranscription(
            context = context,
            episodeUuid = episodeUuid,
            seriesName = seriesName,
            episodeTitle = episodeTitle,
            audioUrl = audioUrl,
            coverImageUrl = coverImageUrl,
            onSuccess = onSuccess,
            onError = onError
        )
    } catch (e: Exception) {
        // Any Exception from the call is logged and reported once through onError with a prefixed
        // message.
        Log.e("VideoDetail", "❌ 云端转录失败: ${e.message}", e)
        onError("转录失败: ${e.message}")
    }
}
