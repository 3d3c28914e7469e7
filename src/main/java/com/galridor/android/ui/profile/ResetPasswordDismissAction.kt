/*
 * Sets the reset-password flag to false, and calling it again when already false changes nothing.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class ResetPasswordDismissAction(
    private val showResetPassword: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showResetPassword.value = false
    }
}
