/*
 * Saves a piece of selected subtitle text as a custom phrase by handing it to
 * ListeningModeCallbacks.addCustomPhrase and turning that call's start, success and error
 * callbacks into Compose state changes. onStart raises the adding flag. onSuccess appends the
 * saved phrase to the local list, increments the refresh counter, and clears both the adding flag
 * and text-selection mode. onError clears only the adding flag, so selection mode stays as it was,
 * and shows a snackbar with the error text.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The list is rebuilt with + rather than changed in place, so the state receives a new list object
 * and its observers see the change.
 */
internal suspend fun addCustomPhraseFromSelection(
    selectedText: String,
    subtitle: Subtitle,
    videoIdInt: Int,
    userPreferencesRepository: UserPreferencesRepository,
    isAddingCustomPhraseState: MutableState<Boolean>,
    videoPhrasesState: MutableState<List<VideoPhrase>>,
    phraseRefreshTriggerState: MutableState<Int>,
    isTextSelectionModeState: MutableState<Boolean>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // ✅ 使用ListeningModeCallbacks.addCustomPhrase
    ListeningModeCallbacks.addCustomPhrase(
        selectedText = selectedText,
        subtitle = subtitle,
        videoId = videoIdInt,
        userPreferencesRepository = userPreferencesRepository,
        onStart = {
            isAddingCustomPhraseState.value = true
        },
        onSuccess = { savedPhrase ->
            Log.d("VideoDetail", "✅ 自定义短语添加成功: ${savedPhrase.phraseText}")

            // 更新本地短语列表
            videoPhrasesState.value = videoPhrasesState.value + savedPhrase

            // 触发短语列表刷新
            phraseRefreshTriggerState.value = phraseRefreshTriggerState.value + 1

            // 重置状态
            isAddingCustomPhraseState.value = false
            isTextSelectionModeState.value = false
        },
        onError = { error ->
            Log.e("VideoDetail", "❌ 自定义短语添加失败: $error")
            isAddingCustomPhraseState.value = false

            // 显示错误消息
            scope.launch {
                // showSnackbar suspends until the snackbar is dismissed, so it is launched in the
                // given scope rather than awaited inside the error callback.
                snackbarHostState.showSnackbar(
                    message = "添加失败: $error"
                )
            }
        }
    )
}
