package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class PhraseExtractionStartCallback(
    private val isExtractingPhrasesListeningModeDelegate: MutableState<Boolean>,
    private val phraseExtractionErrorDelegate: MutableState<String?>
) : () -> Unit {
    /**
     * Clears the previous extraction error when a new run begins, along with setting the busy
     * flag.
     */
    override fun invoke() {
        isExtractingPhrasesListeningModeDelegate.value = true
        phraseExtractionErrorDelegate.value = null
    }
}
