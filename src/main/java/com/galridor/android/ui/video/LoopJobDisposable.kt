package com.galridor.android.ui.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class LoopJobDisposable(
    private val loopJobState: MutableState<Job?>
) : DisposableEffectResult {
    // Stops any running loop job when the effect leaves composition
    override fun dispose() {
        // Reads the state at dispose time, so whichever job is current then is passed on.
        stopLooping(loopJobState.value)
    }
}
