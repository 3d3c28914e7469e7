/*
 * Shows the onboarding content for the current back stack entry.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 引导问卷页路由
 */
@Composable
fun OnboardingRoute(
    navController: NavHostController,
    userPreferencesRepository: UserPreferencesRepository
) {
    // Nothing is drawn while no current entry exists; otherwise the content is built and called
    // with that entry.
    navController.currentBackStackEntry?.let {
        OnboardingRouteContent(navController, userPreferencesRepository)(it)
    }
}
