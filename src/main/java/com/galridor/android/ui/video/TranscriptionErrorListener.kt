/*
 * A function object for transcription failures that clears the transcribing flag and resets
 * progress to 0.0 and the stage to empty; the error text it receives is not used.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

private class TranscriptionErrorListener(
    private val isTranscribingState: MutableState<Boolean>,
    private val transcriptionProgressState: MutableState<Double>,
    private val transcriptionStageState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(error: String) {
        isTranscribingState.value = false
        transcriptionProgressState.value = 0.0
        transcriptionStageState.value = ""
    }
}
