/*
 * Closes the delete-account alert; after a successful deletion it also runs the success callback
 * and then the dismiss callback.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteAccountDismissAction(
    private val onSuccess: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showAlert: MutableState<Boolean>,
    private val isSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAlert.value = false
        // On failure only the alert closes, and neither callback runs.
        if (isSuccess.value) {
            onSuccess()
            onDismiss()
        }
    }
}
