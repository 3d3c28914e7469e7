/*
 * Looks up one word with its context and fills the word-detail states through a callback. invoke
 * marks loading and passes the word, context, preferences repository and the current favorite list
 * to handleWordLongPress. It also passes a VideoDetailWordLookupCallback over the detail states,
 * then clears loading.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.word.WordReference

/**
 * 单词查询状态变量集合
 */
internal class VideoDetailWordLookupAction(
    private val word: String,
    private val context: String,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val isLoadingWord: MutableState<Boolean>,
    private val favoriteWords: MutableState<List<String>>,
    private val wordTranslation: MutableState<String?>,
    private val wordPhonetic: MutableState<String?>,
    private val ukPhonetic: MutableState<String?>,
    private val usPhonetic: MutableState<String?>,
    private val wordHasAudio: MutableState<Boolean>,
    private val wordIsFavorite: MutableState<Boolean>,
    private val wordReferences: MutableState<List<WordReference>>,
    private val showWordDetail: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        isLoadingWord.value = true
        // favoriteWords.value is read once here, so changes to that list during the lookup are not
        // seen by this call.
        handleWordLongPress(
            word,
            context,
            userPreferencesRepository,
            favoriteWords.value,
            VideoDetailWordLookupCallback(
                wordTranslation, wordPhonetic,
                ukPhonetic, usPhonetic,
                wordHasAudio, wordIsFavorite,
                wordReferences, showWordDetail
            )
        )
        isLoadingWord.value = false
    }
}
