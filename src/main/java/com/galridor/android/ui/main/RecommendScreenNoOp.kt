/*
 * Callback with five arguments that ignores all of them and does nothing.
 */
package com.galridor.android.ui.main

internal object RecommendScreenNoOp : Function5<String, String, String, String?, String?, Unit> {
    override fun invoke(videoId: String, videoTitle: String, platform: String, initialSearchWord: String?, initialSearchMode: String?) = Unit
}
