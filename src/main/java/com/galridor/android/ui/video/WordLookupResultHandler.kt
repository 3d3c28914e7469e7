package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.ui.word.WordReference

// Stores the looked-up word details and opens the word detail sheet
internal class WordLookupResultHandler(
    private val wordTranslationDelegate: MutableState<String?>,
    private val wordPhoneticDelegate: MutableState<String?>,
    private val ukPhoneticDelegate: MutableState<String?>,
    private val usPhoneticDelegate: MutableState<String?>,
    private val wordHasAudioDelegate: MutableState<Boolean>,
    private val wordIsFavoriteDelegate: MutableState<Boolean>,
    private val wordReferencesDelegate: MutableState<List<WordReference>>,
    private val showWordDetailDelegate: MutableState<Boolean>
) : (String?, String?, String?, String?, Boolean, Boolean, List<WordReference>) -> Unit {
    /**
     * The parameter order sets which state holder gets each value. The refs list replaces the
     * previous references as a whole.
     */
    override fun invoke(
        translation: String?,
        phonetic: String?,
        ukPhonetic: String?,
        usPhonetic: String?,
        hasAudio: Boolean,
        isFavorite: Boolean,
        refs: List<WordReference>
    ) {
        // Null translation or phonetics are stored as null, which clears values left over from an
        // earlier word.
        wordTranslationDelegate.value = translation
        wordPhoneticDelegate.value = phonetic
        ukPhoneticDelegate.value = ukPhonetic
        usPhoneticDelegate.value = usPhonetic
        wordHasAudioDelegate.value = hasAudio
        wordIsFavoriteDelegate.value = isFavorite
        wordReferencesDelegate.value = refs
        // Set last so the sheet opens only after every field above holds this lookup's values.
        showWordDetailDelegate.value = true
    }
}
