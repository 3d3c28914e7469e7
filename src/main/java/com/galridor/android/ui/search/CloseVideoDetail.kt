/*
 * Hides the video detail screen and clears selectedVideo, so ChannelClick needs another video
 * selected before it can read a channel title.
 */
package com.galridor.android.ui.search

import androidx.compose.runtime.MutableState

import com.galridor.android.data.api.YouTubeSearchResult

internal class CloseVideoDetail(private val showVideoDetail: MutableState<Boolean>,
                                private val selectedVideo: MutableState<YouTubeSearchResult?>) : () -> Unit {
    override fun invoke() {
        showVideoDetail.value = false
        selectedVideo.value = null
    }
}
