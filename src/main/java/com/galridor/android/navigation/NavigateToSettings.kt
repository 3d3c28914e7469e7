/*
 * Pushes the Settings route onto the back stack with default navigation options.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

internal class NavigateToSettings(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Settings.route)
    }
}
