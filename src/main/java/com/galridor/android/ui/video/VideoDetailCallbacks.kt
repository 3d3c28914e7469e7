/*
 * Two top-level helpers for the video detail screen: one loads a word's details and references,
 * the other toggles whether a subtitle's sentence is saved. handleWordLongPress is a suspend
 * function that makes two API calls in a row (word detail, then references) with the stored access
 * token, and reports both results through a single callback. handleSaveSentence launches in the
 * caller's scope and either saves or deletes, depending on the saved set passed in. Neither helper
 * keeps state of its own, so callers must update their saved set and id map from the callbacks.
 */
package com.galridor.android.ui.video

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.android.ui.word.WordReference
import kotlinx.coroutines.launch

/**
 * 提取可重用的回调逻辑
 */

/**
 * 处理单词长按事件 - 获取单词详情
 */
suspend fun handleWordLongPress(
    word: String,
    contextSentence: String,
    userPreferencesRepository: UserPreferencesRepository,
    favoriteWords: List<String> = emptyList(),
    onWordDataLoaded: (
        wordDetail: String?,
        wordPhonetic: String?,
        wordUkPhonetic: String?,
        wordUsPhonetic: String?,
        wordHasAudio: Boolean,
        isFavorite: Boolean,
        wordReferences: List<WordReference>
    ) -> Unit
) {
    try {
        // A missing token becomes an empty string, so the requests are still sent, with the header
        // "Token " and no token after it.
        val token = userPreferencesRepository.getAccessToken() ?: ""
        var wordDetail: String? = null
        var wordPhonetic: String? = null
        var wordUkPhonetic: String? = null
        var wordUsPhonetic: String? = null
        var wordHasAudio = false
        var isFavorite = false

        // 获取单词详情
        val wordResponse = ApiConfig.wordApiService.getWordDetail("Token $token", word)
        // If the detail request fails, the detail fields keep their null or false defaults. The
        // references request still runs and the callback still fires.
        if (wordResponse.isSuccessful && wordResponse.body() != null) {
            val wordData = wordResponse.body()!!
            wordDetail = wordData.translation
            wordPhonetic = wordData.phonetic
            wordUkPhonetic = wordData.ukPhonetic
            wordUsPhonetic = wordData.usPhonetic
            wordHasAudio = wordData.hasAudio
            // 根据本地单词列表判断是否已收藏
            val wordLower = word.lowercase()
            // Favorite status comes from the local list, not from the API's isFavorite, which is
            // only logged. Because the word is lowercased first, "Apple" matches only if the list
            // holds "apple".
            isFavorite = favoriteWords.contains(wordLower)
            android.util.Log.d("VideoDetailCallbacks", "✅ 单词: $word, API返回isFavorite: ${wordData.isFavorite}, 本地列表判断: $isFavorite, 收藏数: ${favoriteWords.size}")
        }

        // 获取单词的所有引用
        var wordReferences: List<WordReference> = emptyList()
        val refsResponse = ApiConfig.wordApiService.getWordReferences("Token $token", word)
        if (refsResponse.isSuccessful && refsResponse.body() != null) {
            // Each reference is flattened from its nested subtitle and video, and a null video URL
            // becomes an empty string.
            wordReferences = refsResponse.body()!!.references.map { ref ->
                WordReference(
                    id = ref.id,
                    highlightedContext = ref.highlightedContext,
                    videoTitle = ref.videoTitle,
                    videoUrl = ref.subtitle.video.url ?: "",
                    platform = ref.subtitle.video.platform,
                    createdAt = ref.createdAt,
                    startTime = ref.subtitle.startTime
                )
            }
        }

        // The callback runs only if neither request threw. On any other exception the catch below
        // only logs, so the caller gets no result.
        onWordDataLoaded(wordDetail, wordPhonetic, wordUkPhonetic, wordUsPhonetic, wordHasAudio, isFavorite, wordReferences)
    } catch (e: Exception) {
        // Cancellation is passed on, so the caller's coroutine stops instead of carrying on.
        if (e is kotlinx.coroutines.CancellationException) throw e
        android.util.Log.e("VideoDetail", "获取单词详情异常: ${e.message}")
    }
}


/**
 * 处理保存句子逻辑
 */
fun handleSaveSentence(
    subtitle: Subtitle,
    savedSentences: Set<String>,
    sentenceIdMap: Map<String, Int>,
    userPreferencesRepository: UserPreferencesRepository,
    scope: kotlinx.coroutines.CoroutineScope,
    onSentenceSaved: (String, Int) -> Unit,
    onSentenceRemoved: (String) -> Unit,
    onSubtitleUpdated: ((Subtitle) -> Unit)? = null
) {
    scope.launch {
        // The save-or-remove choice is keyed on the subtitle text, as it stands in the set when
        // the coroutine runs. Subtitles with identical text therefore share one saved state.
        val isCurrentlySaved = savedSentences.contains(subtitle.text)

        if (!isCurrentlySaved) {
            // 保存句子
            android.util.Log.d("VideoDetail", "✅ 保存句子: ${subtitle.text}")
            try {
                val result = saveSentenceToServer(subtitle, userPreferencesRepository)
                if (result.isSuccess) {
                    // The server may report several saved sentences. onSentenceSaved fires only
                    // for those that have an id in idMap.
                    val (savedSet, idMap) = result.getOrThrow()
                    // 更新所有相关句子的保存状态
                    savedSet.forEach { sentence ->
                        idMap[sentence]?.let { id ->
                            onSentenceSaved(sentence, id)
                        }
                    }
                    // 通知调用方更新字幕状态
                    onSubtitleUpdated?.invoke(subtitle.copy(isSaved = true))
                }
            } catch (e: Exception) {
                android.util.Log.e("VideoDetail", "❌ 保存句子异常: ${e.message}")
            }
        } else {
            // 取消保存
            val sentenceId = sentenceIdMap[subtitle.text] ?: return@launch
            android.util.Log.d("VideoDetail", "❌ 取消保存句子: ${subtitle.text}, ID: $sentenceId")
            try {
                val result = deleteSavedSentence(subtitle, sentenceId, userPreferencesRepository)
                // A failed result is dropped silently, so the callbacks fire only on success.
                if (result.isSuccess) {
                    onSentenceRemoved(subtitle.text)
                    // 通知调用方更新字幕状态
                    onSubtitleUpdated?.invoke(subtitle.copy(isSaved = false))
                }
            } catch (e: Exception) {
                android.util.Log.e("VideoDetail", "❌ 取消保存异常: ${e.message}")
            }
        }
    }
}
