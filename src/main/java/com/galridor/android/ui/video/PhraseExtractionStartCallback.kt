/*
 * A no-argument callback that flags phrase extraction as running in listening mode.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class PhraseExtractionStartCallback(
    private val isExtractingPhrasesListeningModeState: MutableState<Boolean>,
    private val phraseExtractionErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        isExtractingPhrasesListeningModeState.value = true
        // Any earlier error is dropped when a new run begins.
        phraseExtractionErrorState.value = null
    }
}
