/*
 * Shows the Deja subtitle confirmation sheet and wires its start, cancel and dismiss actions to
 * the screen-level generation and cancel functions. Starting hands the work to the screen's
 * generator and stores the returned Job through onGenerationJobUpdate. Success, failure and
 * cancellation each reset the generating flag, close the dialog and clear the stored job. On
 * success, old subtitle data and both rolling managers are cleared before the new subtitles load,
 * and the flags are then recomputed. All state lives with the caller, and this code only reports
 * changes through callbacks.
 */
package com.galridor.android.ui.video.components

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.components.DejaSubtitleConfirmSheet
import com.galridor.android.ui.video.cancelDejaGeneration
import com.galridor.android.ui.video.handleDejaGeneration
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.android.viewmodel.RollingPhraseExtractionManager
import com.galridor.android.viewmodel.RollingTranslationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

/**
 * Deja 字幕生成确认对话框组件
 *
 * 显示确认对话框，让用户选择是否生成新的 Deja 字幕：
 * - 显示当前字幕状态（是否有翻译和短语）
 * - 提供"开始生成"和"取消"按钮
 * - 支持后台运行和任务取消
 *
 * @param showDialog 是否显示对话框
 * @param hasTranslations 当前是否有翻译
 * @param hasPhrases 当前是否有短语
 * @param isGenerating 是否正在生成 Deja 字幕
 * @param videoId 视频 ID
 * @param currentDatabaseId 数据库视频 ID（可选）
 * @param videoTitle 视频标题
 * @param userPreferencesRepository 用户偏好设置仓库
 * @param generationJob 生成任务（用于取消）
 * @param rollingTranslationManager 翻译管理器
 * @param rollingPhraseExtractionManager 短语抽取管理器
 * @param onDialogDismiss 关闭对话框回调
 * @param onGeneratingStateChange 生成状态变化回调
 * @param onGenerationJobUpdate 更新生成任务回调
 * @param onSubtitlesCleared 清空字幕回调
 * @param onSubtitlesLoaded 加载字幕回调
 * @param onDejaSubtitlesDetected Deja 字幕检测回调
 * @param onPhrasesDetected 短语检测回调
 * @param onTranslationsDetected 翻译检测回调
 * @param onError 错误回调
 *
 * @see com.galridor.android.ui.video.cancelDejaGeneration Deja 生成取消函数
 * @see com.galridor.android.ui.video.handleDejaGeneration Deja 生成处理函数
 */
@Composable
fun DejaSubtitleConfirmDialog(
    showDialog: Boolean,
    hasTranslations: Boolean,
    hasPhrases: Boolean,
    isGenerating: Boolean,
    videoId: String,
    currentDatabaseId: String?,
    videoTitle: String,
    userPreferencesRepository: UserPreferencesRepository,
    generationJob: Job?,
    rollingTranslationManager: RollingTranslationManager?,
    rollingPhraseExtractionManager: RollingPhraseExtractionManager?,
    onDialogDismiss: () -> Unit,
    onGeneratingStateChange: (Boolean) -> Unit,
    onGenerationJobUpdate: (Job?) -> Unit,
    onSubtitlesCleared: () -> Unit,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDejaSubtitlesDetected: (Boolean) -> Unit,
    onPhrasesDetected: (Boolean) -> Unit,
    onTranslationsDetected: (Boolean) -> Unit,
    onError: (String) -> Unit
) {
    // The scope is created outside the showDialog branch, so hiding the dialog does not cancel
    // work launched in it. It is cancelled only when this composable leaves the composition.
    val scope = rememberCoroutineScope()

    // When false, nothing is drawn, but any running generation job keeps running.
    if (showDialog) {
        // Only the sheet gets this id, while generation and cancel still use videoId. For example,
        // if currentDatabaseId is null and videoId is "abc", the sheet receives "abc".
        val actualDatabaseId = currentDatabaseId ?: videoId
        // Lets the sheet read the suspending token as a plain function. Each call waits on the
        // calling thread until the repository returns.
        val getAccessToken: () -> String? = { runBlocking { userPreferencesRepository.getAccessToken() } }

        // Rebuilt on every recomposition, so these lambdas capture the latest callbacks.
        val onGenerateClick: () -> Unit = {
            handleDejaGeneration(
                scope = scope,
                videoId = videoId,
                videoTitle = videoTitle,
                userPreferencesRepository = userPreferencesRepository,
                rollingTranslationManager = rollingTranslationManager,
                rollingPhraseExtractionManager = rollingPhraseExtractionManager,
                onGeneratingStateChange = onGeneratingStateChange,
                onGenerationJobUpdate = onGenerationJobUpdate,
                onDialogDismiss = onDialogDismiss,
                onSubtitlesCleared = onSubtitlesCleared,
                onSubtitlesLoaded = onSubtitlesLoaded,
                onDejaSubtitlesDetected = onDejaSubtitlesDetected,
                onPhrasesDetected = onPhrasesDetected,
                onTranslationsDetected = onTranslationsDetected,
                onError = onError
            )
        }

        // Cancel uses the generationJob passed in the latest composition. The caller must pass
        // back the job it received through onGenerationJobUpdate, or there is nothing to cancel.
        val onCancelClick: () -> Unit = {
            handleCancelGeneration(
                scope = scope,
                videoId = videoId,
                generationJob = generationJob,
                userPreferencesRepository = userPreferencesRepository,
                onGeneratingStateChange = onGeneratingStateChange,
                onGenerationJobUpdate = onGenerationJobUpdate,
                onDialogDismiss = onDialogDismiss
            )
        }

        // Keyed on isGenerating and onDialogDismiss, so the log text matches the current
        // generating state.
        val onDismissDialog = remember(isGenerating, onDialogDismiss) {
            {
                Log.d(
                    "VideoDetail",
                    if (isGenerating) "📱 用户关闭对话框 - 任务继续在后台运行" else "📱 用户关闭对话框"
                )
                // Only hides the dialog and leaves generationJob untouched.
                onDialogDismiss()
            }
        }

        DejaSubtitleConfirmSheet(
            hasTranslations = hasTranslations,
            hasPhrases = hasPhrases,
            isGenerating = isGenerating,
            videoId = actualDatabaseId,
            getAccessToken = getAccessToken,
            onGenerateClick = onGenerateClick,
            onCancelClick = onCancelClick,
            onDismissDialog = onDismissDialog
        )
    }
}

/**
 * On success, the old subtitles, both flags and both managers are cleared before loading, so old
 * translations or phrases are not mixed into the new list. The phrase flag is true only if some
 * subtitle has hasPhrases == true, so null counts as false. The translation flag is true if any
 * translation is non-null and non-empty. For example, one subtitle with translation "hi" and
 * hasPhrases null gives translations=true and phrases=false. A null failure message is replaced by
 * the fixed fallback text.
 */
private fun handleDejaGeneration(
    scope: CoroutineScope,
    videoId: String,
    videoTitle: String,
    userPreferencesRepository: UserPreferencesRepository,
    rollingTranslationManager: RollingTranslationManager?,
    rollingPhraseExtractionManager: RollingPhraseExtractionManager?,
    onGeneratingStateChange: (Boolean) -> Unit,
    onGenerationJobUpdate: (Job?) -> Unit,
    onDialogDismiss: () -> Unit,
    onSubtitlesCleared: () -> Unit,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDejaSubtitlesDetected: (Boolean) -> Unit,
    onPhrasesDetected: (Boolean) -> Unit,
    onTranslationsDetected: (Boolean) -> Unit,
    onError: (String) -> Unit
) {
    // Qualified so that it calls the screen's handleDejaGeneration, not this private function.
    val newJob = com.galridor.android.ui.video.handleDejaGeneration(
        videoId = videoId,
        videoTitle = videoTitle,
        userPreferencesRepository = userPreferencesRepository,
        scope = scope,
        onGenerationStart = { onGeneratingStateChange(true) },
        onGenerationSuccess = { newSubtitles ->
            onSubtitlesCleared()
            onTranslationsDetected(false)
            onPhrasesDetected(false)
            rollingTranslationManager?.clear()
            rollingPhraseExtractionManager?.clear()

            onSubtitlesLoaded(newSubtitles)
            onDejaSubtitlesDetected(true)

            val hasPhrases = newSubtitles.any { it.hasPhrases == true }
            val hasTranslations = newSubtitles.any { !it.translation.isNullOrEmpty() }
            onPhrasesDetected(hasPhrases)
            onTranslationsDetected(hasTranslations)

            onGeneratingStateChange(false)
            onDialogDismiss()
            onGenerationJobUpdate(null)

            Log.d("VideoDetail", "🔄 已清空旧数据并重新加载: 翻译=$hasTranslations, 短语=$hasPhrases")
        },
        onGenerationFailure = { error ->
            onError(error ?: "生成失败")
            onGeneratingStateChange(false)
            onDialogDismiss()
            onGenerationJobUpdate(null)
        },
        onGenerationCancel = {
            onGeneratingStateChange(false)
            onDialogDismiss()
            onGenerationJobUpdate(null)
        }
    )

    // Publishing the returned job lets onCancelClick reach it. The terminal callbacks later reset
    // the stored job to null.
    onGenerationJobUpdate(newJob)
}

/**
 * Its onCancelled callback resets the same three pieces of state as the cancel branch of
 * handleDejaGeneration. A null generationJob is passed through unchanged.
 */
private fun handleCancelGeneration(
    scope: CoroutineScope,
    videoId: String,
    generationJob: Job?,
    userPreferencesRepository: UserPreferencesRepository,
    onGeneratingStateChange: (Boolean) -> Unit,
    onGenerationJobUpdate: (Job?) -> Unit,
    onDialogDismiss: () -> Unit
) {
    cancelDejaGeneration(
        videoId = videoId,
        dejaGenerationJob = generationJob,
        userPreferencesRepository = userPreferencesRepository,
        scope = scope,
        onCancelled = {
            onGeneratingStateChange(false)
            onDialogDismiss()
            onGenerationJobUpdate(null)
        }
    )
}
