/*
 * Goes to Main unconditionally, clearing the back stack through Welcome with
 * MainFallbackNavOptions.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

/**
 * 导航到主界面
 */
internal suspend fun navigateToMain(navController: NavHostController) {
    navController.navigate(Screen.Main.route, MainFallbackNavOptions)
}
