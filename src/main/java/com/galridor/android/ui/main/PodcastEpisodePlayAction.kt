/*
 * Starts playback of an episode picked in the podcast detail view. It hides that view, stores the
 * audio URL as the selected id with platform "podcast", and builds an episode record from the
 * callback's four arguments plus the currently selected series. It then clears the series and
 * shows the video detail view.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastChannelInfo
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastSeries

internal class PodcastEpisodePlayAction(
    private val showPodcastDetail: MutableState<Boolean>,
    private val selectedVideoId: MutableState<String>,
    private val selectedVideoTitle: MutableState<String>,
    private val selectedVideoPlatform: MutableState<String>,
    private val selectedPodcastSeries: MutableState<PodcastSeries?>,
    private val selectedPodcastEpisode: MutableState<PodcastEpisodeRecommendation?>,
    private val showVideoDetail: MutableState<Boolean>,
) : Function4<String, String, String, String, Unit> {
    override fun invoke(audioUrl: String, title: String, imageUrl: String, episodeUuid: String) {
        showPodcastDetail.value = false
        // The audio URL goes into the same id slot that a video id uses.
        selectedVideoId.value = audioUrl
        selectedVideoTitle.value = title
        selectedVideoPlatform.value = "podcast"
        // Built before the series is cleared, because its series uuid and the channel's name,
        // author and image are read from selectedPodcastSeries; with no series selected, each
        // falls back to an empty string.
        selectedPodcastEpisode.value =
            PodcastEpisodeRecommendation(
                id = "",
                episodeTitle = title,
                episodeDescription = null,
                episodeImageUrl = imageUrl,
                audioUrl = audioUrl,
                duration = null,
                publishedDate = null,
                taddyEpisodeUuid = episodeUuid,
                taddySeriesUuid = selectedPodcastSeries.value?.uuid ?: "",
                podcastChannel = PodcastChannelInfo(
                    id = "",
                    name = selectedPodcastSeries.value?.name ?: "",
                    author = selectedPodcastSeries.value?.authorName ?: "",
                    imageUrl = selectedPodcastSeries.value?.imageUrl ?: ""
                )
            )
        // Cleared only after the episode record has copied the series data it needs.
        selectedPodcastSeries.value = null
        // Set last, so every selection field already holds this episode when the view is shown.
        showVideoDetail.value = true
    }
}
