/*
 * Runs after a successful registration: it logs the event, then hands its navigation controller
 * and preferences repository to checkOnboardingAndNavigate.
 */
package com.galridor.android.navigation

import android.util.Log
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 文件功能说明：注册成功后的处理动作，检查引导状态并导航。
 */
internal class RegisterSuccessAction(
    private val navController: NavHostController,
    private val userPreferencesRepository: UserPreferencesRepository
) : () -> Unit {
    override fun invoke() {
        Log.d("Navigation", "注册成功，检查引导状态")
        checkOnboardingAndNavigate(navController, userPreferencesRepository)
    }
}
