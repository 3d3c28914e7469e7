/*
 * Builds the per-index lazy list item content: each row shows one podcast from the list and, when
 * clicked, makes it the selected podcast.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galridor.android.data.model.PodcastSeries

fun podcastItemContent(items: List<PodcastSeries>, selectedPodcast: MutableState<PodcastSeries?>): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val podcast = items[index]

        // The click handler is recreated only when the row's podcast changes
        val onClick = remember(podcast) { { selectedPodcast.value = podcast } }
        PodcastSearchResultRow(podcast, onClick)
    }
