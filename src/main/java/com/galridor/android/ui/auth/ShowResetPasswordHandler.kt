/*
 * Switches the shared reset-password flag on, and never switches it back off.
 */
package com.galridor.android.ui.auth

import androidx.compose.runtime.MutableState

internal class ShowResetPasswordHandler(private val showResetPasswordView: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showResetPasswordView.value = true
    }
}
