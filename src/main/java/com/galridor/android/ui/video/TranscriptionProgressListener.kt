package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

private class TranscriptionProgressListener(
    private val transcriptionProgressDelegate: MutableState<Double>,
    private val transcriptionStageDelegate: MutableState<String>
) : (Double, String) -> Unit {
    /**
     * Each call replaces progress and stage together, so the two always match.
     */
    override fun invoke(progress: Double, stage: String) {
        transcriptionProgressDelegate.value = progress
        transcriptionStageDelegate.value = stage
    }
}
