package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

private class TranscriptionErrorListener(
    private val isTranscribingDelegate: MutableState<Boolean>,
    private val transcriptionProgressDelegate: MutableState<Double>,
    private val transcriptionStageDelegate: MutableState<String>
) : (String) -> Unit {
    /**
     * The error text is not used. Only the transcription state resets, and the existing subtitles
     * stay unchanged.
     */
    override fun invoke(error: String) {
        isTranscribingDelegate.value = false
        transcriptionProgressDelegate.value = 0.0
        transcriptionStageDelegate.value = ""
    }
}
