/*
 * Closes the update dialog by setting showUpdateDialog to false when invoked.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class DismissUpdateDialogAction(
    private val showUpdateDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
