/*
 * Stores the given error message and clears the translating flag, undoing what the start callback
 * set.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class TranslationErrorCallback(
    private val translationErrorState: MutableState<String?>,
    private val isTranslatingListeningModeState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(error: String) {
        translationErrorState.value = error
        isTranslatingListeningModeState.value = false
    }
}
