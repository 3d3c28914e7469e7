/*
 * Logs the user out through the view model first, then navigates to Welcome while popping the back
 * stack up to and including Main.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController
import com.galridor.android.ui.auth.AuthViewModel

internal class LogoutToWelcome(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        authViewModel.logout()
        navController.navigate(Screen.Welcome.route, PopUpToMainOptions)
    }
}
