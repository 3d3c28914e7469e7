package com.galridor.android.ui.word

import com.galridor.android.data.model.VideoInfo

/**
 * Shared no-op default for the video click callback.
 */
internal object NoOpVideoClick : (VideoInfo, Double) -> Unit {
    /**
     * Ignores both arguments, so a click does nothing when no handler is supplied.
     */
    override fun invoke(unusedVideo: VideoInfo, unusedTimestamp: Double) = Unit
}
