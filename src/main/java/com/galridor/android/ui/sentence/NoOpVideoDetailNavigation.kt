/*
 * Navigation callback that ignores its arguments and does nothing.
 */
package com.galridor.android.ui.sentence

internal object NoOpVideoDetailNavigation : (String, String, String, Double) -> Unit {
    override fun invoke(videoId: String, videoTitle: String, platform: String, startTime: Double) {}
}
