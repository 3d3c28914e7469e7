/*
 * Handles a long press on a word by passing the word, its sentence and the repository to
 * handleWordLongPress, together with a WordLookupResultHandler that writes the lookup result into
 * the given screen states.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * The eight states after the favorites list reach handleWordLongPress only through the handler,
 * which sets each of them; the favorites state itself is only read here.
 */
internal suspend fun videoDetailScreenWordLongPress(
    word: String,
    contextSentence: String,
    repository: UserPreferencesRepository,
    favoriteWordsState: MutableState<List<String>>,
    wordTranslationState: MutableState<String?>,
    wordPhoneticState: MutableState<String?>,
    ukPhoneticState: MutableState<String?>,
    usPhoneticState: MutableState<String?>,
    wordHasAudioState: MutableState<Boolean>,
    wordIsFavoriteState: MutableState<Boolean>,
    wordReferencesState: MutableState<List<com.galridor.android.ui.word.WordReference>>,
    showWordDetailState: MutableState<Boolean>
) {
    // The favorites list is read once, when this is called. A later change to
    // favoriteWordsState is not passed to this lookup.
    handleWordLongPress(
        word,
        contextSentence,
        repository,
        favoriteWordsState.value,
        WordLookupResultHandler(
            wordTranslationState = wordTranslationState,
            wordPhoneticState = wordPhoneticState,
            ukPhoneticState = ukPhoneticState,
            usPhoneticState = usPhoneticState,
            wordHasAudioState = wordHasAudioState,
            wordIsFavoriteState = wordIsFavoriteState,
            wordReferencesState = wordReferencesState,
            showWordDetailState = showWordDetailState
        )
    )
}
