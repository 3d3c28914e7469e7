/*
 * Closes the delete confirmation without deleting anything, by hiding the dialog flag and clearing
 * the pending video item.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

/**
 * Cancel delete action
 */
internal class CancelDeleteAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val videoToDelete: MutableState<VideoItem?>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteConfirmation.value = false
        videoToDelete.value = null
    }
}
