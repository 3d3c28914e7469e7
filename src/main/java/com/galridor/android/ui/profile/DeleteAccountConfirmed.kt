/*
 * Switches the visible state from the delete-account flag to the success-dialog flag in one call.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteAccountConfirmed(
    private val showDeleteAccount: MutableState<Boolean>,
    private val showDeleteSuccessDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteAccount.value = false
        showDeleteSuccessDialog.value = true
    }
}
