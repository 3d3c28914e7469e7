/*
 * Flips a shared Boolean state on each call, so two calls restore it.
 */
package com.galridor.android.ui.phrase

import androidx.compose.runtime.MutableState

/**
 * 切换展开状态操作
 */
internal class ExpandToggleAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }

}
