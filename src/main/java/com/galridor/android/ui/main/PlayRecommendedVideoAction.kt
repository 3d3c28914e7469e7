/*
 * Opens the detail view for a recommended video: it clears any selected podcast episode, copies
 * the video's id, title and platform into shared selection state, then shows the detail view.
 */
package com.galridor.android.ui.main

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.RecommendedVideo

internal class PlayRecommendedVideoAction(
    private val video: RecommendedVideo,
    private val selectedPodcastEpisode: MutableState<PodcastEpisodeRecommendation?>,
    private val selectedVideoId: MutableState<String>,
    private val selectedVideoTitle: MutableState<String>,
    private val selectedVideoPlatform: MutableState<String>,
    private val showVideoDetail: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        Log.d("RecommendScreen", "📺 点击YouTube视频: ${video.title}")
        // Cleared so an episode chosen earlier does not stay selected alongside this video.
        selectedPodcastEpisode.value = null
        // Null fields fall back to defaults: an empty id, a fixed placeholder title, and platform
        // "youtube".
        selectedVideoId.value = video.videoId ?: ""
        selectedVideoTitle.value = video.title ?: "未知视频"
        selectedVideoPlatform.value = video.platform ?: "youtube"
        Log.d(
            "RecommendScreen",
            "📺 设置状态 - platform: ${selectedVideoPlatform.value}, podcastEpisode: ${
                selectedPodcastEpisode.value
            }"
        )
        // Set after the selection fields, so they already hold this video when the flag turns
        // true.
        showVideoDetail.value = true
    }
}
