/*
 * Shows the login screen. A successful login hands off to the onboarding check; Back pops to the
 * previous entry.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.auth.LoginScreen

/**
 * 登录页路由：登录成功后检查引导状态再决定去向
 */
@Composable
fun LoginRoute(
    authViewModel: AuthViewModel,
    navController: NavHostController,
    userPreferencesRepository: UserPreferencesRepository
) {
    // checkOnboardingAndNavigate runs in the background, clears the back stack and picks Welcome,
    // Onboarding or Main.
    LoginScreen(
        authViewModel = authViewModel,
        onLoginSuccess = { checkOnboardingAndNavigate(navController, userPreferencesRepository) },
        onBackToWelcome = { navController.popBackStack() }
    )
}
