/*
 * Supplies the top bar's clear-all button, which is shown only while the shared cached-files list
 * is non-empty; tapping it only raises the clear-all confirmation flag and does not clear
 * anything.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galridor.android.services.CacheFileInfo

/** TopAppBar actions of PodcastCacheView: offers clearing all files while any are cached. */
internal class TopAppBarActions(
    private val cachedFilesState: MutableState<List<CacheFileInfo>>,
    private val showClearAllConfirmationState: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // With an empty list, the bar gets no actions.
        if (cachedFilesState.value.isNotEmpty()) {
            TextButton(
                onClick = { showClearAllConfirmationState.value = true },
                content = PodcastCacheViewLabels.clearAllLabel,
            )
        }
    }
}
