/*
 * Searches podcast series through TaddyPodcastService, with a text field, a result list and a
 * detail view opened in place. Tapping a result stores it in selectedPodcast, and while that holds
 * a value the whole screen is replaced by PodcastDetailScreen. Clearing it returns to the search,
 * and the query and results are still there. A search runs on the composition's coroutine scope:
 * it raises the loading flag, clears the error and then hands the results or the exception to
 * helpers that are also given the loading flag.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.services.TaddyPodcastService
import kotlinx.coroutines.launch

/**
 * 播客搜索（Taddy），点击结果打开播客详情
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodcastSearchScreen(
    onNavigateBack: () -> Unit,
    onEpisodeClick: ((audioUrl: String, title: String, imageUrl: String, episodeUuid: String) -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    val searchText = remember { mutableStateOf("") }
    val searchResults = remember { mutableStateOf<List<PodcastSeries>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // All remember calls come before the early return below, so the search state keeps its place
    // in the composition while the detail view is shown.
    val selectedPodcast = remember { mutableStateOf<PodcastSeries?>(null) }

    val selected = selectedPodcast.value
    if (selected != null) {
        // ClearSelectedPodcast and EpisodeClickHandler both receive selectedPodcast, so leaving
        // the detail view or handling an episode can reset the selection.
        PodcastDetailScreen(
            podcastSeries = selected,
            onNavigateBack = ClearSelectedPodcast(selectedPodcast),
            onEpisodeClick = EpisodeClickHandler(onEpisodeClick, selectedPodcast)
        )
        // Returning here skips the whole search UI for as long as a podcast is selected.
        return
    }

    // One lambda serves both the keyboard Search action and the trailing icon, so both start the
    // same coroutine.
    val search: () -> Unit = {
        scope.launch {
            // Loading is raised and the old error cleared before the suspending call, so the
            // spinner replaces any earlier message at once.
            isLoading.value = true
            errorMessage.value = null
            try {
                // searchWithText receives the state holder and reads the query when the search
                // runs, not when the lambda was built.
                applySearchResults(searchWithText(searchText), searchResults, isLoading)
            } catch (e: Exception) {
                applySearchError(e, errorMessage, isLoading)
            }
        }
    }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            PodcastTopBar(title = "播客搜索", navigationIcon = { BackButton(onNavigateBack) })
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("搜索播客名称") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search() }),
                trailingIcon = {
                    IconButton(onClick = search) {
                        Icon(Icons.Default.Search, contentDescription = "搜索")
                    }
                }
            )
            Box(modifier = Modifier.fillMaxSize()) {
                // Priority is loading, then error, then results; an empty result list shows an
                // empty list with no message.
                when {
                    isLoading.value -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xFF1DB954)
                    )
                    errorMessage.value != null -> Text(
                        text = errorMessage.value ?: "",
                        color = Color.White.copy(alpha = 0.7f),
                        modifier = Modifier.align(Alignment.Center).padding(32.dp)
                    )
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // The item lambda is given selectedPodcast, so tapping a row sets the
                        // selection and the next composition opens the detail view.
                        items(searchResults.value.size, itemContent = podcastItemContent(searchResults.value, selectedPodcast))
                    }
                }
            }
        }
    }
}

@Composable
fun PodcastSearchResultRow(
    podcast: PodcastSeries,
    onClick: () -> Unit
) {
    // The author and episode-count lines are simply left out when those fields are null.
    PodcastImageRow(podcast.imageUrl, onClick) {
        Column(modifier = Modifier.weight(1f)) {
            PodcastRowTitle(podcast.name)
            podcast.authorName?.let {
                Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, maxLines = 1)
            }
            podcast.totalEpisodesCount?.let {
                Text(text = "$it 集", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
            }
        }
    }
}

/**
 * 在 Taddy 上搜索播客（失败时抛出，由调用方显示错误）
 */
suspend fun searchPodcasts(query: String): List<PodcastSeries> = TaddyPodcastService.searchPodcastSeries(query)
