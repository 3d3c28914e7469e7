/*
 * Turns a tapped podcast recommendation into a PodcastSeries and hands it to the channel-click
 * callback, logging the podcast's name and UUID first.
 */
package com.galridor.android.ui.podcast

import android.util.Log
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.model.PodcastSeries

internal class PodcastChannelItemClick(
    private val podcast: PodcastRecommendation,
    private val onChannelClick: (PodcastSeries) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The first five arguments are copied in order from the recommendation, and the sixth is
        // always null here.
        val series = PodcastSeries(
            podcast.taddySeriesUuid,
            podcast.name,
            podcast.author,
            podcast.imageUrl,
            podcast.description,
            null
        )
        Log.d("PodcastScreen", "🎯 点击频道: ${podcast.name}")
        Log.d("PodcastScreen", "UUID: ${podcast.taddySeriesUuid}")
        onChannelClick(series)
    }
}
