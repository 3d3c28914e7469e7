/*
 * Hides the podcast search view by setting its shared flag to false; nothing else changes.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState

internal class ClosePodcastSearchAction(private val showPodcastSearch: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showPodcastSearch.value = false
    }
}
