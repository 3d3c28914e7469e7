package com.galridor.android.navigation

import android.util.Log
import androidx.navigation.NavHostController

/**
 * 文件功能说明：引导问卷完成后的处理动作，导航到主界面。
 */
internal class OnboardingDone(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        Log.d("Navigation", "✅ 引导问卷完成，导航到主界面")
        // The whole back stack (the survey and any auth screen under it) is popped, so back from
        // Main skips the auth screens.
        navController.navigate(Screen.Main.route) { popUpTo(0) { inclusive = true } }
    }
}
