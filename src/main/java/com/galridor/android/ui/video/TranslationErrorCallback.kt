package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class TranslationErrorCallback(
    private val translationErrorDelegate: MutableState<String?>,
    private val isTranslatingListeningModeDelegate: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * Stores the error and ends the busy state. Subtitles stay unchanged on failure.
     */
    override fun invoke(error: String) {
        translationErrorDelegate.value = error
        isTranslatingListeningModeDelegate.value = false
    }
}
