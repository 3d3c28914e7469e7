/*
 * Forwards a no-argument callback to the view model's clearErrorMessage.
 */
package com.galridor.android.ui.auth

internal class ClearErrorMessageHandler(private val authViewModel: AuthViewModel) : Function0<Unit> {
    override fun invoke() {
        authViewModel.clearErrorMessage()
    }
}
