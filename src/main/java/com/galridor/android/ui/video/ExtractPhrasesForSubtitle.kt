/*
 * Runs phrase extraction for one subtitle through ListeningModeCallbacks and mirrors its progress
 * into caller-owned Compose state. onStart raises the busy flag and clears any old error.
 * onSuccess appends the phrases, records the subtitle index and increments the refresh counter
 * before lowering the flag. onError stores the message and lowers the flag.
 */
package com.galridor.android.ui.video

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle

/**
 * currentSubtitleIndex is the only holder that is just read; every other holder is written from
 * the callbacks.
 */
suspend fun extractPhrasesForSubtitle(
        subtitle: Subtitle,
        repository: UserPreferencesRepository,
        isExtractingPhrasesListeningMode: MutableState<Boolean>,
        phraseExtractionError: MutableState<String?>,
        videoPhrases: MutableState<List<VideoPhrase>>,
        extractedPhrasesIndices: MutableState<Set<Int>>,
        currentSubtitleIndex: State<Int>,
        phraseRefreshTrigger: MutableState<Int>
    ) {
        // New phrases are appended without deduplication, so extracting the same subtitle twice
        // keeps both copies in the list.
        // The index is read now: playback may move on before the answer arrives.
        val subtitleIndex = currentSubtitleIndex.value
        // If playback is on subtitle 5 when this starts and on subtitle 7 when onSuccess runs, 5
        // is still the index added to extractedPhrasesIndices. A failure leaves the phrases and
        // the indices unchanged.
        ListeningModeCallbacks.extractPhrases(
            subtitle = subtitle,
            userPreferencesRepository = repository,
            onStart = {
                isExtractingPhrasesListeningMode.value = true
                // 清除之前的错误
                phraseExtractionError.value = null
            },
            onSuccess = { newPhrases ->
                Log.d("VideoDetail", "✅ 单句短语提取成功: ${newPhrases.size}个")
                videoPhrases.value = videoPhrases.value + newPhrases
                // 记录该字幕已提取过短语（开始提取时的索引）
                extractedPhrasesIndices.value = extractedPhrasesIndices.value + subtitleIndex
                // 增加刷新触发器
                phraseRefreshTrigger.value++
                isExtractingPhrasesListeningMode.value = false
            },
            onError = { error ->
                // 显示错误信息
                phraseExtractionError.value = error
                isExtractingPhrasesListeningMode.value = false
            }
        )
    }
