/*
 * Supplies the composable body for the onboarding route, ignoring the back-stack entry and showing
 * the survey screen. Completion is wired to OnboardingDone, which clears the whole back stack and
 * opens Main. The screen reads its token through an AccessTokenProvider over the preferences
 * repository.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.onboarding.OnboardingSurveyScreen

/**
 * 文件功能说明：引导问卷页面路由内容，连接问卷完成回调并导航到主界面。
 */
internal class OnboardingRouteContent(
    private val navController: NavHostController,
    private val userPreferencesRepository: UserPreferencesRepository
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(it: NavBackStackEntry) {
        OnboardingSurveyScreen(
            onOnboardingComplete = OnboardingDone(navController),
            tokenProvider = AccessTokenProvider(userPreferencesRepository)
        )
    }
}
