/*
 * Stores a password request's outcome and message and opens the result dialog; the stored outcome
 * later decides whether closing the dialog finishes the flow.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

/**
 * 密码修改结果回调
 */
internal class ResultCallback(
    private val isSuccessState: MutableState<Boolean>,
    private val alertMessageState: MutableState<String>,
    private val showAlertState: MutableState<Boolean>
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        isSuccessState.value = success
        alertMessageState.value = message
        showAlertState.value = true
    }
}
