/*
 * Pushes the Anki statistics route onto the current back stack without popping anything.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

internal class NavigateToAnkiStats(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.AnkiStats.route)
    }
}
