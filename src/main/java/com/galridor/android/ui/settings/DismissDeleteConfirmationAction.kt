/*
 * Cancels a pending single-file deletion by clearing the stored episode id, so nothing is deleted.
 */
package com.galridor.android.ui.settings

import androidx.compose.runtime.MutableState

/** Closes the delete confirmation of PodcastCacheView. */
internal class DismissDeleteConfirmationAction(
    private val showDeleteConfirmationState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmationState.value = null
    }
}
