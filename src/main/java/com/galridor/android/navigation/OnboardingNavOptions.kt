/*
 * Options used when onboarding is incomplete: pops everything down to Welcome before showing
 * Onboarding, with OnboardingPopUpTo making it inclusive.
 */
package com.galridor.android.navigation

import androidx.navigation.NavOptionsBuilder

/**
 * OnboardingNavOptions - 引导流程的导航配置
 *
 * 导航到引导界面时清除欢迎页面的返回栈
 */
internal object OnboardingNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Welcome.route, OnboardingPopUpTo)
    }
}
