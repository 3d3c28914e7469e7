/*
 * Sets the onboarding popUpTo inclusive; without it Welcome would stay beneath Onboarding on the
 * back stack.
 */
package com.galridor.android.navigation

import androidx.navigation.PopUpToBuilder

/**
 * OnboardingPopUpTo - 引导流程的 PopUpTo 配置
 *
 * 导航到引导界面时连同欢迎页面一起清除返回栈
 */
internal object OnboardingPopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
