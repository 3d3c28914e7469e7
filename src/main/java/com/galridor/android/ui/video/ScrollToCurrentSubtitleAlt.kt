/*
 * Suspends while listState animates to the item at currentSubtitleIndex, with no extra scroll
 * offset.
 */
package com.galridor.android.ui.video

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToCurrentSubtitleAlt(
    listState: LazyListState,
    currentSubtitleIndex: Int
) {
    listState.animateScrollToItem(currentSubtitleIndex)
}
