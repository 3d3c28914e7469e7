/*
 * Makes the failed-status popUpTo inclusive, removing Welcome itself from the back stack as well.
 */
package com.galridor.android.navigation

import androidx.navigation.PopUpToBuilder

/**
 * 引导状态获取失败时的 PopUpTo 配置
 */
internal object FailedMainPopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
