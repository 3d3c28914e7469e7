/*
 * Starts a login from the current field states, but only when the login gate allows it. 106:
 * canLogin is fixed when the handler is built, so a new handler is needed once eligibility
 * changes. 107: The attempt flag is set before login is called.
 */
package com.galridor.android.ui.auth

import androidx.compose.runtime.MutableState

internal class LoginClickHandler(
    private val canLogin: Boolean,
    private val authViewModel: AuthViewModel,
    private val hasAttemptedLogin: MutableState<Boolean>,
    private val emailOrUsername: MutableState<String>,
    private val password: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        if (canLogin) {
            hasAttemptedLogin.value = true
            authViewModel.login(emailOrUsername.value, password.value)
        }
    }
}
