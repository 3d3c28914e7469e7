/*
 * Callback that closes the video detail view: after it runs, the detail is hidden and no video is
 * selected.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class ClearVideoDetail(
    private val showVideoDetail: MutableState<Boolean>,
    private val selectedVideo: MutableState<VideoItem?>,
) : () -> Unit {
    override fun invoke() {
        showVideoDetail.value = false
        selectedVideo.value = null
    }
}
