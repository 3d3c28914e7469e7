package com.galridor.android.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** TextButton in the PodcastCacheView top bar that runs [dismissAction]. */
internal class DismissButtonContent(private val dismissAction: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Clicking only calls dismissAction; this button holds no state of its own.
        TextButton(onClick = dismissAction, content = PodcastCacheViewLabels.doneLabel)
    }
}
