/*
 * Records a save outcome in shared Compose state, setting success and message before showAlert
 * turns true, so AlertDismiss later reads the matching flag.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class ResultHandler(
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
