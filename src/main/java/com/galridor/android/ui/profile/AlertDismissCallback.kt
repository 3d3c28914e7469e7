/*
 * Closes the result dialog, and runs the success action and then the dismiss action only when the
 * last password request succeeded.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

/**
 * 弹窗关闭回调
 */
internal class AlertDismissCallback(
    private val onSuccess: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showAlertState: MutableState<Boolean>,
    private val isSuccessState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAlertState.value = false
        if (isSuccessState.value) {
            onSuccess()
            onDismiss()
        }
    }
}
