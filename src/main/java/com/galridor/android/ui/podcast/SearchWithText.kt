/*
 * Runs a podcast search on the current query text, trimmed of surrounding whitespace.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries

public suspend fun searchWithText(searchText: MutableState<String>): List<PodcastSeries> {
    return searchPodcasts(searchText.value.trim())
}
