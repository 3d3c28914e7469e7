/*
 * Mirrors the request's busy flag into screen state, which disables the inputs and the submit
 * button.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

/**
 * 加载状态回调
 */
internal class LoadingCallback(
    private val isLoadingState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        isLoadingState.value = loading
    }
}
