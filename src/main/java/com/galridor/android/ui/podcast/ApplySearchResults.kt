/*
 * Publishes search results to Compose state and clears the loading flag, logging the result count.
 */
package com.galridor.android.ui.podcast

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries

public fun applySearchResults(results: List<PodcastSeries>, searchResults: MutableState<List<PodcastSeries>>, isLoading: MutableState<Boolean>): Int {
    searchResults.value = results
    isLoading.value = false
    // Returns the byte count written by Log.d.
    return Log.d("PodcastSearch", "✅ 搜索到 ${results.size} 个播客")
}
