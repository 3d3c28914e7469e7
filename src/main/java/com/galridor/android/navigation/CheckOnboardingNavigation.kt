/*
 * Routes after an onboarding-status HTTP response: completed goes to Main, not completed to
 * Onboarding, and a non-2xx response also goes to Main. Every branch clears the back stack through
 * Welcome.
 */
package com.galridor.android.navigation

import android.util.Log

import androidx.navigation.NavHostController

import com.google.gson.JsonObject

import retrofit2.Response

/**
 * 检查引导状态并导航
 */
internal suspend fun checkOnboardingNavigation(response: Response<JsonObject>, navController: NavHostController) {
    if (response.isSuccessful) {
        val json = response.body()
        // A null body, an absent key or a false value all fall through to the Onboarding branch.
        if (json != null && json.get("completed")?.asBoolean == true) {
            // 已经完成引导，跳转到主界面
            Log.d("Navigation", "✅ 引导已完成，导航到主界面")
            navController.navigate(Screen.Main.route, PopUpToWelcomeOptions)
        } else {
            // 未完成引导，跳转到引导界面
            Log.d("Navigation", "⚠️ 引导未完成，导航到引导界面")
            navController.navigate(Screen.Onboarding.route, OnboardingNavOptions)
        }
    } else {
        Log.e("Navigation", "❌ 获取引导状态失败: ${response.code()}")
        // API 调用失败，跳转到主界面
        navController.navigate(Screen.Main.route, FailedMainNavOptions)
    }
}
