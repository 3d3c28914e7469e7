/*
 * Opens the update's download URL in a viewing activity, then closes the update dialog.
 */
package com.galridor.android.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class OpenUpdateDownloadAction(
    private val context: Context,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Requires updateInfo to hold a value; a null value throws here.
        val info = updateInfo.value!!
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))
        context.startActivity(intent)
        // Runs only after startActivity returns, so the dialog stays open if launching throws.
        showUpdateDialog.value = false
    }
}
