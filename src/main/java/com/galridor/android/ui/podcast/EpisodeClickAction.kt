/*
 * Click handler for one episode that passes its audio URL, title, image and uuid to a callback,
 * and does nothing if the episode has no audio URL.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

internal class EpisodeClickAction (
    private val episode: PodcastEpisode,
    private val onEpisodeClick: (audioUrl: String, title: String, imageUrl: String, episodeUuid: String) -> Unit,
    private val series: PodcastSeries
) : Function0<Unit> {
    override fun invoke() {
        episode.audioUrl?.let { audioUrl ->
            val title = episode.name
            // Use episode image with podcast image as fallback
            val imageUrl = episode.imageUrl ?: series.imageUrl ?: ""
            onEpisodeClick(audioUrl, title, imageUrl, episode.uuid)
        }
    }
}
