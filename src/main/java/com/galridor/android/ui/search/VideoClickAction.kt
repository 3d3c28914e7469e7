/*
 * Calls the video-click callback with the search result captured at construction, taking no
 * arguments itself.
 */
package com.galridor.android.ui.search

import com.galridor.android.data.api.YouTubeSearchResult

internal class VideoClickAction(
    private val onVideoClick: (YouTubeSearchResult) -> Unit,
    private val video: YouTubeSearchResult
) : () -> Unit {
    override operator fun invoke() {
        onVideoClick(video)
    }
}
