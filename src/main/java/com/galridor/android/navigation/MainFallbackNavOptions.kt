/*
 * Options for navigating straight to Main via navigateToMain: pops the back stack to Welcome using
 * MainFallbackPopUpTo.
 */
package com.galridor.android.navigation

import androidx.navigation.NavOptionsBuilder

/**
 * 直接跳转主界面时的 NavOptions 配置
 */
internal object MainFallbackNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Welcome.route, MainFallbackPopUpTo)
    }
}
