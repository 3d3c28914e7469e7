/*
 * Carries out a confirmed delete, then resets the same shared dialog state that CancelDeleteAction
 * resets.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

/**
 * Confirm delete action
 */
internal class ConfirmDeleteAction(
    private val videoToDelete: MutableState<VideoItem?>,
    private val viewModel: VideoViewModel,
    private val showDeleteConfirmation: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val item = videoToDelete.value
        if (item != null) {
            viewModel.deleteVideo(item.id.toInt())
        }
        // This reset runs even when no item was pending, so the dialog still closes.
        showDeleteConfirmation.value = false
        videoToDelete.value = null
    }
}
