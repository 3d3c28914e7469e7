/*
 * Supplies the composable body for the register route, ignoring the back-stack entry. It passes
 * the register screen its view model and three callbacks built from the shared controller and
 * repository.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.auth.RegisterScreen

/**
 * 文件功能说明：注册页面路由内容，连接注册页回调并处理注册成功后的引导检查。
 */
internal class RegisterRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val userPreferencesRepository: UserPreferencesRepository
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(it: NavBackStackEntry) {
        // Success runs the onboarding check through RegisterSuccessAction, and the login link
        // pushes Login. Going back pops to the existing Welcome entry instead of pushing a new
        // one.
        RegisterScreen(
            onRegisterSuccess = RegisterSuccessAction(
                navController = navController,
                userPreferencesRepository = userPreferencesRepository
            ),
            onNavigateToLogin = NavigateToLogin(navController),
            onBackToWelcome = PopBackToWelcome(navController),
            authViewModel = authViewModel
        )
    }
}
