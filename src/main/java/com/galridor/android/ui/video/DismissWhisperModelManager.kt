/*
 * Invoked as a no-argument callback, it sets the shared show flag to false.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class DismissWhisperModelManager(
    private val showWhisperModelManager: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showWhisperModelManager.value = false
    }
}
