/*
 * A callback that writes each podcast list it receives into the shared subscribed-podcasts state.
 * It replaces the earlier list whole rather than merging into it.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastRecommendation

internal class PodcastScreenSubscribedPodcastsSink(
    private val subscribedPodcasts: MutableState<List<PodcastRecommendation>>
) : (List<PodcastRecommendation>) -> Unit {
    override fun invoke(podcasts: List<PodcastRecommendation>) {
        subscribedPodcasts.value = podcasts
    }
}
