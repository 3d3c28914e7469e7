/*
 * Four Compose side effects for the video detail screen, each wrapping a LaunchedEffect whose keys
 * decide when it reruns. Results go back to the caller through callbacks, so state lives outside
 * these functions. The phrase-highlight effect only logs. Favourite words load once. Progress and
 * the current subtitle index are recomputed on every time, subtitle or duration change.
 * Translation presence is rechecked whenever the subtitle list changes.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.data.repository.WordRepository
import com.galridor.android.ui.video.subtitle.Subtitle

/**
 * 短语高亮状态监控 + 收藏单词加载
 */
@Composable
fun PhraseHighlightMonitorEffect(
    showPhraseHighlightSetting: Boolean,
    filteredPhrasesSize: Int,
    videoPhrasesSize: Int
) {
    // Reruns when any key changes. Highlights show only if the switch is on and at least one
    // filtered phrase remains.
    LaunchedEffect(showPhraseHighlightSetting, filteredPhrasesSize, videoPhrasesSize) {
        Log.d("VideoDetail", "📌 短语高亮状态检查:")
        Log.d("VideoDetail", "   开关=$showPhraseHighlightSetting")
        Log.d("VideoDetail", "   原始短语=${videoPhrasesSize}个")
        Log.d("VideoDetail", "   过滤后短语=${filteredPhrasesSize}个")
        Log.d("VideoDetail", "   最终显示=${showPhraseHighlightSetting && filteredPhrasesSize > 0}")
    }
}

@Composable
fun FavoriteWordsLoadEffect(
    showPhraseHighlightSetting: Boolean,
    userPreferencesRepository: UserPreferencesRepository,
    onFavoriteWordsLoaded: (List<String>) -> Unit
) {
    // The Unit key runs this once per entry into composition, so later changes to the setting are
    // neither logged nor trigger a reload.
    LaunchedEffect(Unit) {
        Log.d("VideoDetail", "📌 短语高亮设置: $showPhraseHighlightSetting")
        try {
            // Both a failed Result and a thrown exception are only logged; the callback then never
            // fires. On success, the words are lowercased before they are passed on.
            WordRepository(userPreferencesRepository).getUserWords(true)
                .onSuccess { words ->
                    onFavoriteWordsLoaded(words.map { it.text.lowercase() })
                    Log.d("VideoDetail", "📌 加载收藏单词成功: ${words.size}个")
                }
                .onFailure { error ->
                    Log.e("VideoDetail", "❌ 加载收藏单词失败: ${error.message}")
                }
        } catch (e: Exception) {
            Log.e("VideoDetail", "❌ 加载收藏单词异常", e)
        }
    }
}

/**
 * 进度和字幕索引自动更新
 */
@Composable
fun ProgressAndIndexUpdateEffect(
    currentTime: Double,
    subtitles: List<Subtitle>,
    videoDuration: Double,
    onProgressUpdate: (Float) -> Unit,
    onSubtitleIndexUpdate: (Int) -> Unit
) {
    LaunchedEffect(currentTime, subtitles, videoDuration) {
        // Falls back to the last subtitle's end time when the duration is unknown, e.g. time 30,
        // duration 0, last end 120 gives progress 0.25.
        val duration = when {
            videoDuration > 0.0 -> videoDuration
            subtitles.lastOrNull() != null -> subtitles.last().endTime
            else -> 0.0
        }
        val progress = if (duration > 0.0 && currentTime > 0.0) {
            (currentTime / duration).toFloat().coerceIn(0f, 1f)
        } else 0f

        onProgressUpdate(progress)

        if (subtitles.isNotEmpty() && currentTime >= 0.0) {
            // Both bounds are inclusive, so at a shared boundary the earlier subtitle wins. In a
            // gap nothing is reported, and the previous index stays.
            val index = subtitles.indexOfFirst { subtitle ->
                currentTime >= subtitle.startTime && currentTime <= subtitle.endTime
            }
            if (index >= 0) {
                onSubtitleIndexUpdate(index)
            }
        }
    }
}

/**
 * 检测是否有翻译
 */
@Composable
fun TranslationDetectionEffect(
    subtitles: List<Subtitle>,
    onHasTranslationsChanged: (Boolean) -> Unit
) {
    LaunchedEffect(subtitles) {
        // An empty list skips the callback, keeping the earlier flag.
        if (subtitles.isNotEmpty()) {
            val hasTranslations = subtitles.any { !it.translation.isNullOrEmpty() }
            onHasTranslationsChanged(hasTranslations)
            Log.d("VideoDetail", "Has translations: $hasTranslations")
        }
    }
}
