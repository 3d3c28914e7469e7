/*
 * Keeps one shared item composable for the subtitle skeleton list, drawing a single placeholder
 * text line per item.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds all lambda and composable instances for [SubtitleSkeletonView].
 */
object SubtitleSkeletonViewLambdas {

    /** Placeholder line shown for each skeleton item. */
    internal var skeletonLineItem: @Composable LazyItemScope.(Int) -> Unit

    init {
        // widthFraction 1.0f with fillMaxWidth makes each line span the whole row, less 4 dp
        // padding on each side.
        skeletonLineItem = {
            SkeletonTextLine(
                widthFraction = 1.0f,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
            )
        }
    }
}
