package com.galridor.android.navigation

import android.util.Log
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 检查Token是否有效，然后检查引导状态，最后决定导航方向
 */
internal fun checkOnboardingAndNavigate(
    navController: androidx.navigation.NavHostController, 
    userPreferencesRepository: UserPreferencesRepository
) {
    // This scope is not tied to any composition or lifecycle. Every NavController and Toast call
    // below is switched to Dispatchers.Main.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            delay(100)
            
            val token = loadAccessToken(userPreferencesRepository)
            
            // Only a missing token or a 401 response sends the user back to Welcome. Every other
            // failure ends on Main.
            if (token == null) {
                Log.e("Navigation", "❌ Token为空，无法检查引导状态")
                withContext(Dispatchers.Main) {
                    android.widget.Toast.makeText(
                        navController.context,
                        "认证失败，请重新登录",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    navController.navigate(Screen.Welcome.route) {
                        // popUpTo(0) with inclusive clears the whole back stack, so Back cannot
                        // return to the auth screens. The same pattern is used for every outcome
                        // below.
                        popUpTo(0) { inclusive = true }
                    }
                }
                return@launch
            }
            
            Log.d("Navigation", "检查引导状态...")
            
            val api = com.galridor.android.data.api.ApiConfig.onboardingApiService
            // The server expects the header in the form "Token <value>".
            val response = api.getOnboardingStatus("Token $token")
            
            withContext(Dispatchers.Main) {
                if (response.isSuccessful && response.body() != null) {
                    val status = response.body()!!
                    val hasSkipped = status.get("has_skipped")?.asBoolean == true
                    val shouldShowTutorial = status.get("should_show_tutorial")?.asBoolean == true
                    
                    // hasSkipped takes precedence over shouldShowTutorial. When neither is set,
                    // onboarding counts as done.
                    if (hasSkipped) {
                        Log.d("Navigation", "用户已跳过引导，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else if (shouldShowTutorial) {
                        Log.d("Navigation", "显示引导页面")
                        navController.navigate(Screen.Onboarding.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else {
                        Log.d("Navigation", "引导已完成，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                } else {
                    Log.e("Navigation", "引导状态检查失败: ${response.code()}")
                    if (response.code() == 401) {
                        // Token失效，显示提示并跳转登录页
                        android.widget.Toast.makeText(
                            navController.context,
                            "登录已过期，请重新登录",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                        navController.navigate(Screen.Welcome.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else {
                        // API失败但不是401，默认进入主页面
                        Log.d("Navigation", "API请求失败但Token有效，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Navigation", "❌ 检查引导状态异常: ${e.message}", e)
            withContext(Dispatchers.Main) {
                // 发生异常时，显示错误并进入主页面
                android.widget.Toast.makeText(
                    navController.context,
                    "网络连接异常，已进入应用",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                navController.navigate(Screen.Main.route) {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }
}
