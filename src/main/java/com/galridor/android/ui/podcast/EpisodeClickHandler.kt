/*
 * Episode-click callback that clears the selected podcast, then forwards the episode's fields to
 * an optional outer handler.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries

internal class EpisodeClickHandler(private val onEpisodeClick: Function4<String, String, String, String, Unit>?, private val selectedPodcast: MutableState<PodcastSeries?>) : Function4<String, String, String, String, Unit> {
    override fun invoke(audioUrl: String, title: String, imageUrl: String, episodeUuid: String) {
        selectedPodcast.value = null
        // With no outer handler, the click only clears the selection.
        if (onEpisodeClick != null) {
            onEpisodeClick(audioUrl, title, imageUrl, episodeUuid)
        }
    }
}
