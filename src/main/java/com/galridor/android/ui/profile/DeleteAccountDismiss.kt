/*
 * Clears the delete-account flag and leaves the success-dialog flag untouched, unlike
 * DeleteAccountConfirmed.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteAccountDismiss(
    private val showDeleteAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteAccount.value = false
    }
}
