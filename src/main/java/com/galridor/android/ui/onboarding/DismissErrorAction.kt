/*
 * A callable that hides an error by setting the shared showError state to false.
 */
package com.galridor.android.ui.onboarding

import androidx.compose.runtime.MutableState

internal class DismissErrorAction(private val showError: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showError.value = false
    }
}
