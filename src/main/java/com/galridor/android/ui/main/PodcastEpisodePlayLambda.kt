package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastChannelInfo
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastSeries

internal class PodcastEpisodePlayLambda(
    private val `$showPodcastDetail$delegate`: MutableState<Boolean>,
    private val `$selectedVideoId$delegate`: MutableState<String>,
    private val `$selectedVideoTitle$delegate`: MutableState<String>,
    private val `$selectedVideoPlatform$delegate`: MutableState<String>,
    private val `$selectedPodcastSeries$delegate`: MutableState<PodcastSeries?>,
    private val `$selectedPodcastEpisode$delegate`: MutableState<PodcastEpisodeRecommendation?>,
    private val `$showVideoDetail$delegate`: MutableState<Boolean>,
) : Function4<String, String, String, String, Unit> {
    /**
     * Builds the selected episode from the open series, then closes the series detail.
     */
    override fun invoke(audioUrl: String, title: String, imageUrl: String, episodeUuid: String) {
        `$showPodcastDetail$delegate`.value = false
        `$selectedVideoId$delegate`.value = audioUrl
        `$selectedVideoTitle$delegate`.value = title
        `$selectedVideoPlatform$delegate`.value = "podcast"
        // Series fields are read here. A null series gives empty uuid, name, author and image; id
        // is always "".
        `$selectedPodcastEpisode$delegate`.value =
            PodcastEpisodeRecommendation(
                id = "",
                episodeTitle = title,
                episodeDescription = null,
                episodeImageUrl = imageUrl,
                audioUrl = audioUrl,
                duration = null,
                publishedDate = null,
                taddyEpisodeUuid = episodeUuid,
                taddySeriesUuid = `$selectedPodcastSeries$delegate`.value?.uuid ?: "",
                podcastChannel = PodcastChannelInfo(
                    id = "",
                    name = `$selectedPodcastSeries$delegate`.value?.name ?: "",
                    author = `$selectedPodcastSeries$delegate`.value?.authorName ?: "",
                    imageUrl = `$selectedPodcastSeries$delegate`.value?.imageUrl ?: ""
                )
            )
        // Must stay after the episode is built: cleared earlier, every series-derived field would
        // be "".
        `$selectedPodcastSeries$delegate`.value = null
        `$showVideoDetail$delegate`.value = true
    }
}
