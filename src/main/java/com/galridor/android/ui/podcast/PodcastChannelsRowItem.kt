/*
 * Draws one channel avatar for the recommendation at a given index. Its click handler is built
 * from that recommendation and the channel callback.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.model.PodcastSeries

public class PodcastChannelsRowItem(
    private val items: List<PodcastRecommendation>,
    private val onChannelClick: (PodcastSeries) -> Unit,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val podcast = items[index]
        // Keyed on both inputs, so the same click object is reused across recompositions until the
        // podcast or the callback changes.
        val onClick = remember(podcast, onChannelClick) {
            PodcastChannelItemClick(podcast, onChannelClick)
        }
        PodcastChannelAvatar(podcast, onClick)
    }
}
