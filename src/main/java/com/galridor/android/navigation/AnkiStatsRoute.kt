/*
 * Builds the Anki statistics destination; Back pops it off the stack.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.anki.AnkiStatsScreen

/**
 * Anki 统计页路由
 */
@Composable
fun AnkiStatsRoute(userPreferencesRepository: UserPreferencesRepository, navController: NavHostController) {
    // Takes no route argument; its ViewModel belongs to this destination only.
    AnkiStatsScreen(
        viewModel = ankiViewModel(userPreferencesRepository),
        onBack = { navController.popBackStack() }
    )
}
