/*
 * Shows a word-detail sheet when asked and turns its favorite button into an optimistic toggle.
 * WordDetailDialog passes the word's data to WordDetailSheet and wires up dismissal,
 * pronunciation, jump-to-video logging and the favorite callback. That callback goes to the
 * private handleWordFavoriteToggle, which flips the flag at once. It then launches a coroutine
 * that calls the same-named function in com.galridor.android.ui.video. On success the lowercase
 * favorites list is rebuilt and pushed out; on failure or exception the flag is set back to its
 * earlier value.
 */
package com.galridor.android.ui.video.components

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.word.WordDetailSheet
import com.galridor.android.ui.word.WordDetailViewModel
import com.galridor.android.ui.word.WordReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 单词详情对话框（使用 WordDetailSheet）。
 */
@Composable
fun WordDetailDialog(
    showDialog: Boolean,
    word: String,
    translation: String?,
    phonetic: String?,
    ukPhonetic: String?,
    usPhonetic: String?,
    hasAudio: Boolean,
    isFavorite: Boolean,
    contextSentence: String,
    recentSentences: List<WordReference>,
    wordDetailViewModel: WordDetailViewModel,
    userPreferencesRepository: UserPreferencesRepository,
    favoriteWords: List<String>,
    onDismiss: () -> Unit,
    onClearWordData: () -> Unit,
    onUpdateFavoriteState: (Boolean) -> Unit,
    onUpdateFavoriteWords: (List<String>) -> Unit
) {
    // The scope is remembered before the early return, so it stays in composition while the sheet
    // is hidden; a scope that left composition on dismiss would be cancelled along with its
    // pending favorite update.
    val scope = rememberCoroutineScope()

    if (!showDialog) return

    // Dismissing calls onDismiss first and then onClearWordData, so the sheet closes before the
    // word data it shows is cleared.
    WordDetailSheet(
        word = word,
        translation = translation,
        phoneticSymbol = phonetic,
        ukPhonetic = ukPhonetic,
        usPhonetic = usPhonetic,
        hasAudio = hasAudio,
        isFavorite = isFavorite,
        contextSentence = contextSentence,
        recentSentences = recentSentences,
        viewModel = wordDetailViewModel,
        onDismiss = {
            onDismiss()
            onClearWordData()
        },
        onToggleFavorite = {
            handleWordFavoriteToggle(
                word = word,
                currentIsFavorite = isFavorite,
                userPreferencesRepository = userPreferencesRepository,
                scope = scope,
                favoriteWords = favoriteWords,
                onUpdateFavoriteState = onUpdateFavoriteState,
                onUpdateFavoriteWords = onUpdateFavoriteWords
            )
        },
        onPlayPronunciation = {
            Log.d("VideoDetail", "🔊 Play pronunciation: $word")
            wordDetailViewModel.playPronunciation(word)
        },
        onJumpToVideo = { ref ->
            Log.d("VideoDetail", "Jump to video from word detail: ${ref.videoTitle} at ${ref.startTime}")
        }
    )
}

/**
 * 处理单词收藏/取消收藏（对话框内部使用）。
 */
private fun handleWordFavoriteToggle(
    word: String,
    currentIsFavorite: Boolean,
    userPreferencesRepository: UserPreferencesRepository,
    scope: CoroutineScope,
    favoriteWords: List<String>,
    onUpdateFavoriteState: (Boolean) -> Unit,
    onUpdateFavoriteWords: (List<String>) -> Unit
) {
    // 乐观更新
    onUpdateFavoriteState(!currentIsFavorite)
    // The coroutine captures favoriteWords and currentIsFavorite as they were at click time, so
    // the rebuilt list and any rollback use those values.
    scope.launch {
        try {
            // The fully qualified name reaches the package-level function rather than recursing
            // into this private one.
            com.galridor.android.ui.video.handleWordFavoriteToggle(
                word = word,
                currentIsFavorite = currentIsFavorite,
                userPreferencesRepository = userPreferencesRepository,
                scope = scope,
                onToggleSuccess = { isFavorite, _ ->
                    val newList = if (isFavorite) {
                        // Words are stored lowercase and added only when absent; for example,
                        // tapping "Apple" adds "apple" unless "apple" is already listed.
                        if (!favoriteWords.contains(word.lowercase())) favoriteWords + word.lowercase() else favoriteWords
                    } else {
                        // Removes every entry equal to the lowercase form; an entry stored with
                        // other casing would stay.
                        favoriteWords.filter { it != word.lowercase() }
                    }
                    onUpdateFavoriteState(isFavorite)
                    onUpdateFavoriteWords(newList)
                    Log.d("VideoDetail", "✅ 收藏状态更新成功: $isFavorite, 收藏单词数: ${newList.size}")
                },
                onToggleFailure = {
                    onUpdateFavoriteState(currentIsFavorite)
                    Log.e("VideoDetail", "❌ 收藏状态更新失败，已回滚")
                }
            )
        } catch (e: Exception) {
            // A thrown exception gets the same rollback as onToggleFailure, so the optimistic flag
            // never stays flipped after an error.
            Log.e("VideoDetail", "❌ 收藏切换异常: ${e.message}", e)
            onUpdateFavoriteState(currentIsFavorite)
        }
    }
}
