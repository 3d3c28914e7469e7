/*
 * Renders one lazy-list row as a swipe-to-delete card, writing to four shared state holders that
 * the delete actions also read and reset. A leftward swipe puts the row's item in videoToDelete
 * and raises showDeleteConfirmation. A tap puts it in selectedVideo and raises showVideoDetail.
 * The swipe itself never removes the row.
 */
package com.galridor.android.ui.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Video item content composable
 */
class VideoItemContent(
    private val items: List<VideoItem>,
    private val videoToDelete: MutableState<VideoItem?>,
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val selectedVideo: MutableState<VideoItem?>,
    private val showVideoDetail: MutableState<Boolean>
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws.
        val item = items[index]
        // Swiping from end to start asks for confirmation instead of dismissing right away
        val dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = remember(item) {
                { value: SwipeToDismissBoxValue ->
                    if (value == SwipeToDismissBoxValue.EndToStart) {
                        // The callback is remembered per item, so it is rebuilt when this index
                        // holds a different item and never captures a stale one.
                        videoToDelete.value = item
                        showDeleteConfirmation.value = true
                    }
                    // Returning false vetoes every state change, including the end-to-start case,
                    // so the row snaps back instead of settling as dismissed.
                    false
                }
            }
        )
        // Only end-to-start swipes are enabled, which matches the one direction the callback
        // handles; the red background with the icon shows while dragging.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Red)
                        .padding(horizontal = 20.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // A null content description marks the icon as decorative for accessibility
                    // services.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            },
            enableDismissFromStartToEnd = false,
            enableDismissFromEndToStart = true
        ) {
            // A tap selects this item for the detail view and leaves the delete state untouched.
            VideoCard(
                video = item,
                onClick = {
                    selectedVideo.value = item
                    showVideoDetail.value = true
                }
            )
        }
    }
}
