/*
 * Animates the list until the item at currentSubtitleIndex is first visible, suspending until the
 * animation ends.
 */
package com.galridor.android.ui.video

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToCurrentSubtitle(
    listState: LazyListState,
    currentSubtitleIndex: Int
) {
    listState.animateScrollToItem(currentSubtitleIndex)
}
