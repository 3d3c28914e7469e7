package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * Runs the long-press lookup for one word and sends its results into the screen's state holders
 * through WordLookupResultHandler.
 */
internal suspend fun videoDetailScreenWordLongPress(
    word: String,
    contextSentence: String,
    repository: UserPreferencesRepository,
    favoriteWordsDelegate: MutableState<List<String>>,
    wordTranslationDelegate: MutableState<String?>,
    wordPhoneticDelegate: MutableState<String?>,
    ukPhoneticDelegate: MutableState<String?>,
    usPhoneticDelegate: MutableState<String?>,
    wordHasAudioDelegate: MutableState<Boolean>,
    wordIsFavoriteDelegate: MutableState<Boolean>,
    wordReferencesDelegate: MutableState<List<com.galridor.android.ui.word.WordReference>>,
    showWordDetailDelegate: MutableState<Boolean>
) {
    // The favorites list is read once, when this is called. A later change to
    // favoriteWordsDelegate is not passed to this lookup.
    handleWordLongPress(
        word,
        contextSentence,
        repository,
        favoriteWordsDelegate.value,
        WordLookupResultHandler(
            wordTranslationDelegate = wordTranslationDelegate,
            wordPhoneticDelegate = wordPhoneticDelegate,
            ukPhoneticDelegate = ukPhoneticDelegate,
            usPhoneticDelegate = usPhoneticDelegate,
            wordHasAudioDelegate = wordHasAudioDelegate,
            wordIsFavoriteDelegate = wordIsFavoriteDelegate,
            wordReferencesDelegate = wordReferencesDelegate,
            showWordDetailDelegate = showWordDetailDelegate
        )
    )
}
