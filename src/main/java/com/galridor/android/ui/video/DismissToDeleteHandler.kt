/*
 * Swipe handler for one video row: an end-to-start swipe records that video as pending deletion
 * and raises the confirmation flag, so whoever reads those states performs the delete.
 */
package com.galridor.android.ui.video

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

private class DismissToDeleteHandler(
    private val video: VideoItem,
    private val videoToDelete: MutableState<VideoItem?>,
    private val showDeleteConfirmation: MutableState<Boolean>,
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean {
        // Other swipe directions and values change no state.
        if (value == SwipeToDismissBoxValue.EndToStart) {
            videoToDelete.value = video
            showDeleteConfirmation.value = true
            // 返回 false，避免直接 dismiss
        }
        return false
    }
}
