/*
 * Provides a refresh icon button for a Row, such as a top bar's actions. Each tap launches
 * refreshPodcast in the caller's coroutine scope. That call sets the shared isLoading flag and, on
 * success, replaces the episodes state.
 */
package com.galridor.android.ui.podcast

import android.content.SharedPreferences

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun RowScope.RefreshAction(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    podcast: PodcastSeries,
    episodes: MutableState<List<PodcastEpisode>>,
    gson: Gson,
    sharedPreferences: SharedPreferences
) {
    // Taps are not gated on isLoading, so each tap starts its own refresh coroutine in the same
    // scope.
    IconButton(onClick = {
        scope.launch {
            refreshPodcast(isLoading, podcast, episodes, gson, sharedPreferences)
        }
    }) {
        Icon(
            Icons.Default.Refresh,
            contentDescription = "刷新"
        )
    }
}
