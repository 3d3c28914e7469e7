package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class TranslationStartCallback(
    private val isTranslatingListeningModeDelegate: MutableState<Boolean>,
    private val translationErrorDelegate: MutableState<String?>
) : () -> Unit {
    /**
     * Clears the earlier error when a new translation starts, so a stale message is not shown.
     */
    override fun invoke() {
        isTranslatingListeningModeDelegate.value = true
        translationErrorDelegate.value = null
    }
}
