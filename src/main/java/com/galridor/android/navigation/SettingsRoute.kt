package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.ui.settings.SettingsScreen

@Composable
fun SettingsRoute(navController: NavHostController) {
    // Back pops Settings; the storage row pushes the podcast storage page on top of it.
    SettingsScreen(
        onDismiss = { navController.popBackStack() },
        onNavigateToPodcastStorage = { navController.navigate(Screen.PodcastStorage.route) }
    )
}
