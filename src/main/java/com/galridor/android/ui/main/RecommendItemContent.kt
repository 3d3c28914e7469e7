package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.RecommendedVideo
import com.galridor.android.ui.components.RecommendedVideoCard

private class RecommendItemContent(
    private val items: List<RecommendedVideo>,
    private val selectedPodcastEpisode: androidx.compose.runtime.MutableState<PodcastEpisodeRecommendation?>,
    private val selectedVideoId: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoTitle: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoPlatform: androidx.compose.runtime.MutableState<String>,
    private val showVideoDetail: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val video = items[index]
        // Episodes with a non-blank audio URL open as podcasts; everything else, including
        // episodes without audio, opens as a video.
        RecommendedVideoCard(
            video = video,
            onClick = {
                if (isPodcastEpisode(video) && !getEpisodeAudioUrl(video).isNullOrBlank()) {
                    // Video id, title and platform keep their earlier values in this branch.
                    selectedPodcastEpisode.value = video.toPodcastEpisodeRecommendation()
                    showVideoDetail.value = true
                } else {
                    selectedVideoId.value = video.id
                    selectedVideoTitle.value = video.title
                    selectedVideoPlatform.value = video.platform
                    // Cleared so the detail view cannot show a previously chosen episode.
                    selectedPodcastEpisode.value = null
                    showVideoDetail.value = true
                }
            }
        )
    }
}
