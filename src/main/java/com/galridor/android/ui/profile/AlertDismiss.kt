/*
 * Closes the alert and, only when the stored result is a success, runs the success callback and
 * then the dismiss callback.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class AlertDismiss(
    private val onSuccess: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showAlert: MutableState<Boolean>,
    private val isSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAlert.value = false
        if (isSuccess.value) {
            onSuccess()
            onDismiss()
        }
    }
}
