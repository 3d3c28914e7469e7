/*
 * A callback that writes each episode list it receives into shared Compose state. It replaces the
 * earlier list whole rather than merging into it.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastEpisodeRecommendation

internal class PodcastScreenEpisodesSink(
    private val episodes: MutableState<List<PodcastEpisodeRecommendation>>
) : (List<PodcastEpisodeRecommendation>) -> Unit {
    override fun invoke(newEpisodes: List<PodcastEpisodeRecommendation>) {
        episodes.value = newEpisodes
    }
}
