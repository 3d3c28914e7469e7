/*
 * Connects MainScreen's navigation callbacks to the NavHostController, building each handler once
 * for each controller.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.main.MainScreen

/**
 * 主页路由：MainScreen 的跳转交给导航（视频页、设置、Deja 复习和统计），退出登录回到欢迎页
 */
@Composable
fun MainRoute(
    authViewModel: AuthViewModel,
    userPreferencesRepository: UserPreferencesRepository,
    navController: NavHostController
) {
    // Each handler is remembered with navController as its key, so MainScreen gets the same
    // instances across recompositions; the logout handler is also keyed on authViewModel.
    MainScreen(
        authViewModel = authViewModel,
        userPreferencesRepository = userPreferencesRepository,
        onNavigateToVideoDetail = remember(navController) { NavigateToVideoDetail(navController) },
        onNavigateToSettings = remember(navController) { NavigateToSettings(navController) },
        onNavigateToAnkiReview = remember(navController) { NavigateToAnkiReview(navController) },
        onNavigateToAnkiStats = remember(navController) { NavigateToAnkiStats(navController) },
        onLogout = remember(authViewModel, navController) { LogoutToWelcome(authViewModel, navController) }
    )
}
