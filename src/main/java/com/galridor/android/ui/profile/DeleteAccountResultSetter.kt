/*
 * Stores a delete-account outcome and its message in Compose state, then opens the alert so the
 * dialog can show them.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteAccountResultSetter(
    private val isSuccess: MutableState<Boolean>,
    private val alertMessage: MutableState<String>,
    private val showAlert: MutableState<Boolean>
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        isSuccess.value = success
        alertMessage.value = message
        showAlert.value = true
    }
}
