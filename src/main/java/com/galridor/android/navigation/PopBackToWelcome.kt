/*
 * Returns to an existing Welcome entry by popping everything above it while keeping Welcome
 * itself.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

internal class PopBackToWelcome(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack(Screen.Welcome.route, inclusive = false)
    }
}
