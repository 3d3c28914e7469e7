/*
 * A function object that copies each reported progress value and stage string straight into their
 * states, without clamping or checking order, so the most recent call always wins.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

private class TranscriptionProgressListener(
    private val transcriptionProgressState: MutableState<Double>,
    private val transcriptionStageState: MutableState<String>
) : (Double, String) -> Unit {
    override fun invoke(progress: Double, stage: String) {
        transcriptionProgressState.value = progress
        transcriptionStageState.value = stage
    }
}
