/*
 * Sets the translating flag and clears any earlier translation error; the success and error
 * callbacks each set the flag back to false.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class TranslationStartCallback(
    private val isTranslatingListeningModeState: MutableState<Boolean>,
    private val translationErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        isTranslatingListeningModeState.value = true
        translationErrorState.value = null
    }
}
