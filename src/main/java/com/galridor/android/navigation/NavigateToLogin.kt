/*
 * Pushes the Login route onto the back stack, leaving earlier screens in place.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

internal class NavigateToLogin(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Login.route)
    }
}
