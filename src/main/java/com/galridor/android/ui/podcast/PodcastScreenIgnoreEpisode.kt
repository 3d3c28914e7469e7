/*
 * An episode-click handler that accepts any episode and does nothing with it.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastEpisodeRecommendation

internal object PodcastScreenIgnoreEpisode : (PodcastEpisodeRecommendation) -> Unit {
    override fun invoke(episode: PodcastEpisodeRecommendation) {
    }
}
