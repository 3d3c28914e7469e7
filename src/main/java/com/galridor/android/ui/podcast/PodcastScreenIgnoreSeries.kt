/*
 * A series-click handler that accepts any PodcastSeries and ignores it.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

internal object PodcastScreenIgnoreSeries : (PodcastSeries) -> Unit {
    override fun invoke(series: PodcastSeries) {
    }
}
