/*
 * Click action for the version row: it runs one update check at a time, guarded by the shared
 * isCheckingUpdate flag. A found update goes into the About screen's dialog state; no update or an
 * error produces a toast.
 */
package com.galridor.android.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Version row click: asks the update server for the latest build, then shows the update dialog or
 * a toast. Taps while a check runs are ignored.
 */
internal class AboutScreenCheckUpdateAction(
    private val appVersion: String,
    private val buildNumber: String,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val context: Context,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is tested and set on the calling thread before the launch, so a second tap
        // arriving before the coroutine starts is ignored.
        if (isCheckingUpdate.value) return
        isCheckingUpdate.value = true
        // This is a new Main-dispatcher scope not tied to the composition, so the state writes and
        // toasts run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            checkForUpdate(
                buildNumber.toIntOrNull() ?: 0,
                onResult = { info ->
                    if (info != null) {
                        updateInfo.value = info
                        showUpdateDialog.value = true
                    } else {
                        Toast.makeText(context, "已是最新版本 $appVersion", Toast.LENGTH_SHORT).show()
                    }
                },
                onError = { message -> Toast.makeText(context, "检查更新失败: $message", Toast.LENGTH_SHORT).show() }
            )
            // The flag is reset after checkForUpdate returns, whichever callback it called.
            isCheckingUpdate.value = false
        }
    }
}
