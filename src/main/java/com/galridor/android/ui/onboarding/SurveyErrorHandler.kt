/*
 * An error callback that updates three shared Compose states together when a submission fails.
 */
package com.galridor.android.ui.onboarding

import androidx.compose.runtime.MutableState

internal class SurveyErrorHandler(
    private val isSubmitting: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val showError: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(error: String) {
        // Ends the submitting state, then stores the text before raising showError, so the message
        // is already set when the error turns visible.
        isSubmitting.value = false
        errorMessage.value = error
        showError.value = true
    }
}
