/*
 * Hides the podcast management view by setting its shared flag to false; no other state changes.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState

internal class ClosePodcastManagementAction(private val showPodcastManagement: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showPodcastManagement.value = false
    }
}
