/*
 * Sets up the app's navigation host from the shared auth state. While that state reports
 * initialization, only a black full-screen box is drawn. After that, a NavHost registers every
 * screen route and hands the shared view model, preferences repository and nav controller to each
 * route composable. Once the host is built, a reset-password view is layered over it whenever the
 * deep-link state holds a uid and token pair, and dismissing it sets that state back to null. A
 * clipboard video-link dialog is composed last, on every pass after initialization.
 */
package com.galridor.android.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.services.ClipboardService
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.auth.ResetPasswordView

@Composable
fun GalriDorNavigation(
    navController: NavHostController = rememberNavController(),
    authViewModel: AuthViewModel,
    userPreferencesRepository: UserPreferencesRepository,
    clipboardService: ClipboardService,
    resetPasswordDeepLink: MutableState<Pair<String, String>?>
) {
    // collectAsState re-runs this function on each uiState emission, so the initialization check
    // below is re-evaluated until isInitializing turns false.
    val authState by authViewModel.uiState.collectAsState()
    
    // 如果还在初始化，显示启动屏幕
    if (authState.isInitializing) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // 黑色空白启动屏幕，不显示任何内容
        }
        // Returning here also skips the reset-password view and clipboard dialog, so neither can
        // appear before auth initialization finishes.
        return
    }
    
    // This host is first reached only after isInitializing is false, so the remembered start route
    // reads isLoggedIn from a settled auth state. For example, logged in at that moment gives
    // Main, otherwise Welcome.
    NavHost(
        navController = navController,
        // Chosen once: a later login or logout navigates itself, and a new start would rebuild the graph.
        startDestination = remember { if (authState.isLoggedIn) Screen.Main.route else Screen.Welcome.route }
    ) {
        // 认证相关页面
        composable(Screen.Welcome.route) {
            // Welcome, Login and Register all receive the same authViewModel instance that drives
            // the initialization check above.
            WelcomeRoute(authViewModel, navController, userPreferencesRepository)
        }
        
        composable(Screen.Login.route) {
            LoginRoute(authViewModel, navController, userPreferencesRepository)
        }
        composable(Screen.Register.route) {
            RegisterRoute(authViewModel, navController, userPreferencesRepository)
        }
        
        composable(Screen.Onboarding.route) {
            // Onboarding is the one auth-area route given no view model, only the controller and
            // preferences repository.
            OnboardingRoute(navController, userPreferencesRepository)
        }
        
        // 主要页面
        composable(Screen.Main.route) {
            MainRoute(authViewModel, userPreferencesRepository, navController)
        }
        
        // Settings页面
        composable(Screen.Settings.route) {
            SettingsRoute(navController)
        }
        
        // 播客存储页面
        composable(Screen.PodcastStorage.route) {
            PodcastStorageRoute(navController)
        }
        
        // Anki复习页面
        composable(
            route = Screen.AnkiReview.route,
            arguments = listOf(navArgument("cardType") { type = NavType.StringType })
        ) {
            // The cardType argument is declared as a non-null string, so a navigation to this
            // route must supply a value for it.
            AnkiReviewRoute(userPreferencesRepository, navController)
        }
        
        // Anki统计页面
        composable(Screen.AnkiStats.route) {
            AnkiStatsRoute(userPreferencesRepository, navController)
        }
        
        // Anki卡片类型设置页面
        composable(
            route = "anki_settings/{card_type}",
            arguments = listOf(navArgument("card_type") { type = NavType.StringType })
        ) {
            // This pattern is a literal rather than a Screen constant, and its argument is named
            // card_type, not cardType. Any navigate call must build exactly
            // "anki_settings/<value>".
            AnkiSettingsRoute(userPreferencesRepository, navController)
        }
        
        // 视频详情页面
        composable(
            route = Screen.VideoDetail.route,
            arguments = listOf(
                navArgument("videoId") { type = NavType.StringType },
                navArgument("videoTitle") { type = NavType.StringType },
                navArgument("platform") { type = NavType.StringType },
                navArgument("channelId") { 
                    // Declaring channelId nullable lets a caller leave it out, and then the
                    // destination reads null for it.
                    type = NavType.StringType
                    nullable = true
                },
                navArgument("channelName") { 
                    type = NavType.StringType
                    nullable = true
                },
                navArgument("startTime") { 
                    // startTime is a float, so a caller's value must parse as one.
                    type = NavType.FloatType
                    // If a caller leaves startTime out, the destination reads 0f.
                    defaultValue = 0f
                },
                navArgument("initialSearchWord") { type = NavType.StringType; nullable = true },
                navArgument("initialSearchMode") { type = NavType.StringType; nullable = true }
            )
        ) {
            // VideoDetailRoute gets only the repository and controller, so the eight arguments
            // above reach it only through the navigation back stack entry.
            VideoDetailRoute(userPreferencesRepository, navController)
        }
        
    }
    
    // 密码重置Deep Link打开的重置页面
    resetPasswordDeepLink.value?.let { (uid, token) ->
        ResetPasswordView(uid, token, authViewModel, onDismiss = { resetPasswordDeepLink.value = null })
    }

    // 剪贴板视频链接检测弹窗
    ClipboardVideoLinkDialog(clipboardService, navController)
}
