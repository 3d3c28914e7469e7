/*
 * Opens the detail view for a channel video. It logs the title, stores the video's id and title,
 * and sets the platform to the fixed value YouTube.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.api.ChannelVideoInfo
import com.galridor.android.data.model.PodcastEpisodeRecommendation

private class RecommendVideoSelect(
    private val selectedVideoId: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoTitle: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoPlatform: androidx.compose.runtime.MutableState<String>,
    private val selectedPodcastEpisode: androidx.compose.runtime.MutableState<PodcastEpisodeRecommendation?>,
    private val showVideoDetail: androidx.compose.runtime.MutableState<Boolean>
) : (ChannelVideoInfo) -> Unit {
    override fun invoke(video: ChannelVideoInfo) {
        android.util.Log.d("RecommendScreen", "点击视频: ${video.title}")
        selectedVideoId.value = video.id
        selectedVideoTitle.value = video.title
        selectedVideoPlatform.value = "YouTube"
        // Cleared so that an episode picked earlier does not stay selected together with this
        // video.
        selectedPodcastEpisode.value = null
        // Set last, after every selection field already holds the new video's values.
        showVideoDetail.value = true
    }
}
