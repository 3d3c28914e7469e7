/*
 * Content of one swipeable video row: renders the video card and, on click, opens the detail view
 * for that video.
 */
package com.galridor.android.ui.video

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class VideoSwipeContent(
    private val video: VideoItem,
    private val selectedVideo: MutableState<VideoItem?>,
    private val showVideoDetail: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The click sets the selection and the detail flag together, the two states that the
        // clear-detail callback resets.
        VideoCard(
            video = video,
            onClick = {
                selectedVideo.value = video
                showVideoDetail.value = true
            },
            onFavoriteClick = {}
        )
    }
}
