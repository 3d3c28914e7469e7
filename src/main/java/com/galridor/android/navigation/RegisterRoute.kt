/*
 * Shows the registration content for the current back stack entry.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.auth.AuthViewModel

/**
 * 注册页路由
 */
@Composable
fun RegisterRoute(
    authViewModel: AuthViewModel,
    navController: NavHostController,
    userPreferencesRepository: UserPreferencesRepository
) {
    // Nothing is drawn when there is no current entry; otherwise the content is called with it.
    navController.currentBackStackEntry?.let {
        RegisterRouteContent(authViewModel, navController, userPreferencesRepository)(it)
    }
}
