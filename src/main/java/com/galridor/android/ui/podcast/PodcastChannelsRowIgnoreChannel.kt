/*
 * A channel-click handler that accepts any PodcastSeries and discards it.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

internal object PodcastChannelsRowIgnoreChannel : (PodcastSeries) -> Unit {
    override fun invoke(series: PodcastSeries) {
    }
}
