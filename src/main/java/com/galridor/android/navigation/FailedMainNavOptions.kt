/*
 * Options for the failed-status path to Main: pops back to Welcome, with FailedMainPopUpTo setting
 * inclusiveness.
 */
package com.galridor.android.navigation

import androidx.navigation.NavOptionsBuilder

/**
 * 引导状态获取失败时的 NavOptions 配置
 */
internal object FailedMainNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Welcome.route, FailedMainPopUpTo)
    }
}
