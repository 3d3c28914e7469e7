/*
 * Binds one episode to the episode callback, so a card can fire that callback without any
 * arguments.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastEpisodeRecommendation

internal class PodcastEpisodeCardClick(
    private val onEpisodeClick: (PodcastEpisodeRecommendation) -> Unit,
    private val episode: PodcastEpisodeRecommendation
) : () -> Unit {
    override fun invoke() {
        onEpisodeClick(episode)
    }
}
