/*
 * Composable effects that connect subtitle playback to the rolling translation and phrase
 * managers. The index/time effects ask a manager to prepare work around the current subtitle. The
 * refresh effects, keyed on a trigger counter and the subtitle count, read results back per index
 * and report them to the caller through callbacks. The caller owns the subtitle list and the
 * counters; these effects only read them and call back.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.android.viewmodel.RollingPhraseExtractionManager
import com.galridor.android.viewmodel.RollingTranslationManager

/**
 * 滚动翻译效果 - 监听字幕索引变化
 */
@Composable
fun RollingTranslationEffect(
    currentSubtitleIndex: Int,
    currentTime: Double,
    subtitles: List<Subtitle>,
    manager: RollingTranslationManager?
) {
    // Keyed on time as well as index, so the effect restarts on every time change and calls
    // ensureTranslation again for the same index while playback moves within one subtitle.
    LaunchedEffect(currentSubtitleIndex, currentTime) {
        // A time of zero or below skips the call, so nothing is requested before playback has
        // advanced.
        if (subtitles.isNotEmpty() && manager != null && currentTime > 0) {
            Log.d("VideoDetail", "🔄 字幕索引变化: $currentSubtitleIndex，触发滚动翻译")
            manager.ensureTranslation(currentSubtitleIndex)
        }
    }
}

/**
 * 翻译刷新效果 - 监听翻译完成事件
 * 翻译完成后立即更新 subtitles 列表
 */
@Composable
fun TranslationRefreshEffect(
    translationRefreshTrigger: Int,
    subtitles: List<Subtitle>,
    manager: RollingTranslationManager?,
    onSubtitlesUpdated: (List<Subtitle>) -> Unit,
    onHasTranslations: (Boolean) -> Unit
) {
    // The size key reruns this when the list grows, even if the trigger has not changed.
    LaunchedEffect(translationRefreshTrigger, subtitles.size) {
        if (subtitles.isNotEmpty() && manager != null && translationRefreshTrigger > 0) {
            Log.d("VideoDetail", "🎨 翻译加载完成，立即刷新UI (trigger=$translationRefreshTrigger)")
            // 将已加载的翻译填入字幕列表副本
            val updatedSubtitles = subtitles.toMutableList()
            var hasChanges = false
            // Every index is queried each run, so the cost grows with the subtitle count, not with
            // the number of new translations.
            for (index in subtitles.indices) {
                val translation = manager.getTranslation(index)
                // Only empty slots are filled, and existing text is never overwritten. For
                // example, with three subtitles where index 1 is already translated and the
                // manager holds 0 and 1, only index 0 is copied.
                if (translation != null && subtitles[index].translation.isNullOrEmpty()) {
                    updatedSubtitles[index] = subtitles[index].copy(translation = translation)
                    hasChanges = true
                }
            }
            // With nothing new, neither callback fires, so the caller's state is left untouched.
            if (hasChanges) {
                onSubtitlesUpdated(updatedSubtitles)
                onHasTranslations(true)
                // The count includes translations the list already had, not only the ones added in
                // this run.
                Log.d("VideoDetail", "✅ 批量更新翻译完成，已更新${updatedSubtitles.count { !it.translation.isNullOrEmpty() }}个翻译")
            }
        }
    }
}

/**
 * 滚动短语提取效果 - 监听字幕索引变化
 */
@Composable
fun RollingPhraseExtractionEffect(
    currentSubtitleIndex: Int,
    currentTime: Double,
    subtitles: List<Subtitle>,
    manager: RollingPhraseExtractionManager?
) {
    // Same keying as the translation effect, so ensurePhrases repeats for one index while time
    // advances.
    LaunchedEffect(currentSubtitleIndex, currentTime) {
        if (subtitles.isNotEmpty() && manager != null && currentTime > 0) {
            Log.d("VideoDetail", "🔄 字幕索引变化: $currentSubtitleIndex，触发滚动短语提取")
            manager.ensurePhrases(currentSubtitleIndex)
        }
    }
}

/**
 * 短语刷新效果 - 监听短语加载完成事件
 * 短语加载完成后，检测 manager 中是否有短语
 */
@Composable
fun PhraseRefreshEffect(
    phraseRefreshTrigger: Int,
    subtitles: List<Subtitle>,
    manager: RollingPhraseExtractionManager?,
    onHasPhrases: (Boolean) -> Unit
) {
    LaunchedEffect(phraseRefreshTrigger, subtitles.size) {
        if (subtitles.isNotEmpty() && manager != null && phraseRefreshTrigger > 0) {
            Log.d("VideoDetail", "🎨 短语加载完成，立即刷新UI (trigger=$phraseRefreshTrigger)")

            // 检查是否有短语数据
            var hasPhrases = false
            for (index in subtitles.indices) {
                val phrases = manager.getPhrases(index)
                // The scan stops at the first subtitle that has a non-empty phrase list.
                if (phrases != null && phrases.isNotEmpty()) {
                    hasPhrases = true
                    break
                }
            }

            // Only true is ever reported; this effect never resets the flag to false.
            if (hasPhrases) {
                onHasPhrases(true)
                Log.d("VideoDetail", "✅ 已检测到短语，更新hasPhrases状态")
            }
        }
    }
}

/**
 * 短语列表构建效果 - 监听短语刷新完成事件
 * 使用 trigger 作为 key，内容变化时重新执行
 */
@Composable  
fun PhraseListBuildingEffect(
    phraseRefreshTrigger: Int,
    subtitles: List<Subtitle>,
    manager: RollingPhraseExtractionManager?,
    onPhrasesBuilt: (List<VideoPhrase>) -> Unit
) {
    // Unlike PhraseRefreshEffect, there is no trigger > 0 check, so this also runs on first
    // composition with trigger 0.
    LaunchedEffect(phraseRefreshTrigger, subtitles.size) {
        if (manager != null && subtitles.isNotEmpty()) {
            Log.d("VideoDetail", "🔄 从滚动短语管理器构建短语列表 (trigger=$phraseRefreshTrigger)")
            
            // 从 manager 获取所有已提取的短语，并转换为 VideoPhrase 格式
            val allPhrases = mutableListOf<VideoPhrase>()
            for (index in subtitles.indices) {
                val phrases = manager.getPhrases(index)
                if (phrases != null && phrases.isNotEmpty()) {
                    Log.d("VideoDetail", "  字幕[$index]有${phrases.size}个短语")
                    // Phrases are ordered by subtitle index, then by the manager's order. Each one
                    // takes its subtitle's text as the sentence, and repeated phraseIds are not
                    // filtered out.
                    phrases.forEach { phraseItem ->
                        allPhrases.add(
                            VideoPhrase(
                                id = phraseItem.phraseId,
                                originalPhrase = phraseItem.originalPhrase,
                                phraseText = phraseItem.phraseText,
                                phraseType = phraseItem.phraseType,
                                difficulty = phraseItem.difficulty,
                                chineseMeaning = phraseItem.chineseMeaning,
                                sentence = subtitles[index].text
                            )
                        )
                    }
                }
            }
            // Always called, even with an empty list; the screen merges it with the phrases added
            // one line at a time.
            onPhrasesBuilt(allPhrases)
            Log.d("VideoDetail", "✅ 短语列表构建完成: ${allPhrases.size}个短语")
            if (allPhrases.isNotEmpty()) {
                // Only the first three phrase texts are logged, to keep the line short.
                Log.d("VideoDetail", "📋 前3个短语: ${allPhrases.take(3).map { it.phraseText }}")
            }
        }
    }
}
