/*
 * Builds the Anki settings destination from the card type argument and a ViewModel for this
 * destination.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.anki.AnkiSettingsScreen

/**
 * Anki 设置页路由：card_type 参数是 AnkiCardType.apiValue
 */
@Composable
fun AnkiSettingsRoute(userPreferencesRepository: UserPreferencesRepository, navController: NavHostController) {
    // The argument is named card_type here, unlike cardType in the review route.
    AnkiSettingsScreen(
        viewModel = ankiViewModel(userPreferencesRepository),
        cardType = rememberCardTypeArgument(navController, "card_type"),
        onBack = { navController.popBackStack() }
    )
}
