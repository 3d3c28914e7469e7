/*
 * Records whether a password exists and ends the checking phase, so the screen swaps its spinner
 * for the matching form.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

/**
 * 是否已设置密码结果回调
 */
internal class HasPasswordCallback(
    private val hasPasswordState: MutableState<Boolean>,
    private val isCheckingPasswordState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(hasPassword: Boolean) {
        hasPasswordState.value = hasPassword
        isCheckingPasswordState.value = false
    }
}
