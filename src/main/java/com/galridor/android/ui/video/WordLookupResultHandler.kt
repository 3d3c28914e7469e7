/*
 * Acts as a seven-argument callback, copying its arguments one to one, in order, into the first
 * seven states it holds.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.ui.word.WordReference

// Stores the looked-up word details and opens the word detail sheet
internal class WordLookupResultHandler(
    private val wordTranslationState: MutableState<String?>,
    private val wordPhoneticState: MutableState<String?>,
    private val ukPhoneticState: MutableState<String?>,
    private val usPhoneticState: MutableState<String?>,
    private val wordHasAudioState: MutableState<Boolean>,
    private val wordIsFavoriteState: MutableState<Boolean>,
    private val wordReferencesState: MutableState<List<WordReference>>,
    private val showWordDetailState: MutableState<Boolean>
) : (String?, String?, String?, String?, Boolean, Boolean, List<WordReference>) -> Unit {
    override fun invoke(
        translation: String?,
        phonetic: String?,
        ukPhonetic: String?,
        usPhonetic: String?,
        hasAudio: Boolean,
        isFavorite: Boolean,
        refs: List<WordReference>
    ) {
        // Null values are stored as given, so a null argument clears the previous word's value
        // instead of keeping it.
        wordTranslationState.value = translation
        wordPhoneticState.value = phonetic
        ukPhoneticState.value = ukPhonetic
        usPhoneticState.value = usPhonetic
        wordHasAudioState.value = hasAudio
        wordIsFavoriteState.value = isFavorite
        wordReferencesState.value = refs
        // The one state not fed by an argument; it becomes true on every call, whatever the lookup
        // returned.
        showWordDetailState.value = true
    }
}
