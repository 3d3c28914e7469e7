/*
 * Supplies the list-item content for the corpus module. It renders a StudyModuleCard with a play
 * icon and an audio-and-video subtitle, and it passes clicks straight to onNavigateToVideos.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.runtime.Composable

internal class StudyVideosItem(
    private val onNavigateToVideos: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StudyModuleCard(
            icon = Icons.Default.PlayCircle,
            title = "语料",
            subtitle = "音视频",
            onClick = onNavigateToVideos
        )
    }
}
