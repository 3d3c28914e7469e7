/*
 * Hides the clear-all confirmation by setting its shared flag to false, leaving the cache and list
 * untouched.
 */
package com.galridor.android.ui.settings

import androidx.compose.runtime.MutableState

/** Closes the clear-all confirmation of PodcastCacheView. */
internal class DismissClearAllConfirmationAction(
    private val showClearAllConfirmationState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearAllConfirmationState.value = false
    }
}
