/*
 * Starts playback of an episode chosen from podcast search. It hides the search view and points
 * the shared selection at the audio URL with platform "podcast". It stores an episode record built
 * only from the callback's four arguments, then shows the video detail view.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastEpisodeRecommendation

internal class PodcastSearchResultAction(
    private val showPodcastSearch: MutableState<Boolean>,
    private val selectedVideoId: MutableState<String>,
    private val selectedVideoTitle: MutableState<String>,
    private val selectedVideoPlatform: MutableState<String>,
    private val selectedPodcastEpisode: MutableState<PodcastEpisodeRecommendation?>,
    private val showVideoDetail: MutableState<Boolean>,
) : Function4<String, String, String, String, Unit> {
    override fun invoke(audioUrl: String, title: String, imageUrl: String, episodeUuid: String) {
        // Unlike PodcastEpisodePlayAction, this path neither reads nor clears a selected series.
        showPodcastSearch.value = false
        selectedVideoId.value = audioUrl
        selectedVideoTitle.value = title
        selectedVideoPlatform.value = "podcast"
        // A search hit carries no series, so id and taddySeriesUuid are empty strings and
        // podcastChannel is null.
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
                taddySeriesUuid = "",
                podcastChannel = null
            )
        // Set last, after every selection field holds this episode.
        showVideoDetail.value = true
    }
}
