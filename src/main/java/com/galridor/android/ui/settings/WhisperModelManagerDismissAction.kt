/*
 * Wraps a visibility flag as a no-argument callback that hides the Whisper model manager.
 */
package com.galridor.android.ui.settings

import androidx.compose.runtime.MutableState

class WhisperModelManagerDismissAction(private val showWhisperModelManager: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showWhisperModelManager.value = false
    }
}
