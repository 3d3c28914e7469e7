/*
 * Sets the direct-to-Main popUpTo inclusive, so Welcome is popped along with everything above it.
 */
package com.galridor.android.navigation

import androidx.navigation.PopUpToBuilder

/**
 * 直接跳转主界面时的 PopUpTo 配置
 */
internal object MainFallbackPopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
