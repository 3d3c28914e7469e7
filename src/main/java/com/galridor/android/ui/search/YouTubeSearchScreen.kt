/*
 * Runs YouTube search with a query field, persisted history and a result list. Submitting records
 * the query in SearchHistoryManager and asks YouTubeSearchViewModel for results. The body then
 * shows history, a spinner, an error with retry, or results, checked in that order. Choosing a
 * result opens VideoDetailScreen in a full-width Dialog. Its channel link opens
 * ChannelDetailScreen in a second Dialog. Videos picked there come back through the same
 * selectedVideo and showVideoDetail pair.
 */
package com.galridor.android.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.api.YouTubeSearchResult
import com.galridor.android.data.manager.SearchHistoryManager
import com.galridor.android.data.model.Channel
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.channel.ChannelDetailScreen
import com.galridor.android.ui.components.BackTopBar
import com.galridor.android.ui.video.VideoDetailScreen
import com.galridor.android.viewmodel.YouTubeSearchViewModel

/**
 * YouTube 搜索：搜索框、搜索历史、结果列表；结果在播放器中打开，播放器里的频道名打开频道页
 */
@Composable
fun YouTubeSearchScreen(
    onNavigateBack: () -> Unit,
    repository: UserPreferencesRepository,
    viewModel: YouTubeSearchViewModel = viewModel()
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Remembered, so the manager is fetched once while the screen stays composed.
    val history = remember { SearchHistoryManager.getInstance(context) }
    // Each collectAsState recomposes the screen whenever its flow emits.
    val searchHistory by history.searchHistory.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    var searchText by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegate, because the hide actions below receive
    // and write it.
    val showHistory = remember { mutableStateOf(true) }
    // Each dialog has its own flag and its own value, and it renders only when the flag is true
    // and the value is non-null.
    val selectedVideo = remember { mutableStateOf<YouTubeSearchResult?>(null) }
    val showVideoDetail = remember { mutableStateOf(false) }
    val selectedChannelId = remember { mutableStateOf<String?>(null) }
    val selectedChannelName = remember { mutableStateOf<String?>(null) }
    val showChannelDetail = remember { mutableStateOf(false) }

    // Blank queries do nothing. The history and the field get the query as given, while the view
    // model gets query.trim(); for example, " cats " is searched as "cats". History is hidden
    // before searching, so the spinner or results branch is what shows next.
    fun search(query: String, hideHistory: () -> Unit) {
        if (query.isBlank()) return
        searchText = query
        history.addSearchQuery(query)
        hideHistory()
        focusManager.clearFocus()
        viewModel.searchVideos(query.trim())
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The field gets weight 1f so it fills the top bar beside the back icon.
        BackTopBar(onBack = onNavigateBack, backIcon = searchBackIcon) {
            // Clearing the text by typing re-shows history but leaves the old results. Only the
            // clear icon also calls clearResults.
            TextField(
                value = searchText,
                onValueChange = {
                    searchText = it
                    if (it.isEmpty()) showHistory.value = true
                },
                placeholder = { Text("搜索YouTube视频", color = Color.White.copy(alpha = 0.5f)) },
                singleLine = true,
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // The clear button appears only while there is text. It resets the text,
                        // re-shows history and clears results.
                        IconButton(
                            onClick = {
                                searchText = ""
                                showHistory.value = true
                                viewModel.clearResults()
                            },
                            content = clearSearchIcon
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search(searchText, HideHistoryOnSearchKey(showHistory)) }),
                shape = RoundedCornerShape(24.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color(0xFF1A1A1A),
                    unfocusedContainerColor = Color(0xFF1A1A1A),
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    cursorColor = Color(0xFF1DB954),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                ),
                modifier = Modifier.weight(1f)
            )
        }

        when {
            // History wins only when it is non-empty. An empty history with showHistory true falls
            // through to the loading, error and result branches.
            showHistory.value && searchHistory.isNotEmpty() -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("搜索历史", color = Color.White, fontSize = 16.sp)
                    // After clearing, searchHistory becomes empty, so this branch gives way to the
                    // others on the next recomposition.
                    TextButton(onClick = { history.clearHistory() }, content = clearHistoryLabel)
                }
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Both history and results use index-based items with lookup objects for
                    // content type.
                    items(
                        count = searchHistory.size,
                        contentType = HistoryItemContentTypeLookup(HistoryItemsDefaultContentType, searchHistory)
                    ) { index ->
                        HistoryItemContent(
                            searchHistory,
                            onHistoryItemClick = { search(it, HideHistoryOnHistoryPick(showHistory)) },
                            onRemoveItem = { history.removeSearchQuery(it) }
                        )(this, index)
                    }
                }
            }
            // Loading is checked before the error, so a retry shows the spinner even while an old
            // errorMessage is still set.
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF1DB954))
            }
            errorMessage != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // errorMessage is a delegated property, so it can't be smart-cast here; the
                // fallback only satisfies the type.
                Text(errorMessage ?: "", color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp)
                // Retry searches the current field text, which may have changed since the failure.
                // It goes straight to the view model, so it adds nothing to history.
                Button(
                    onClick = { viewModel.searchVideos(searchText.trim()) },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954)),
                    content = retryLabel
                )
            }
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // A result's key is its id from VideoIdSelector, or its index when that is null.
                items(
                    count = searchResults.size,
                    key = { VideoIdSelector(searchResults[it]) ?: it },
                    contentType = ResultItemContentTypeLookup(ResultsItemsDefaultContentType, searchResults)
                ) { index ->
                    ResultItemContent(searchResults) { video ->
                        selectedVideo.value = video
                        // The video is stored before the flag is set, so the dialog check below
                        // finds a non-null video.
                        showVideoDetail.value = true
                    }(this, index)
                }
            }
        }
    }

    // 视频播放器（频道页里点的视频也在这里播放）
    val video = selectedVideo.value
    // The value is read once into a local, so the null check and the uses inside refer to the same
    // video.
    if (showVideoDetail.value && video != null) {
        // One close action serves both the dialog dismiss and the player's back navigation.
        val closeVideo = CloseVideoDetail(showVideoDetail, selectedVideo)
        // Outside taps don't close the player. usePlatformDefaultWidth = false lets it use the
        // full screen width.
        Dialog(
            onDismissRequest = closeVideo,
            properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
        ) {
            // Keying by id discards the player's remembered state when another video is chosen,
            // for example from the channel page.
            key(video.id) {
                VideoDetailScreen(
                    videoId = video.id,
                    videoTitle = video.title,
                    videoPlatform = "youtube",
                    repository = repository,
                    onNavigateBack = closeVideo,
                    channelId = video.channelId,
                    channelName = video.channelTitle,
                    onChannelClick = ChannelClick(selectedChannelId, selectedVideo, selectedChannelName, showChannelDetail)
                )
            }
        }
    }

    // 频道页（盖在播放器上面）
    val channelId = selectedChannelId.value
    // This dialog is composed after the video dialog, so it appears above the player.
    if (showChannelDetail.value && channelId != null) {
        // One close action serves both the dialog dismiss and the channel page's back navigation.
        val closeChannel = CloseChannelDetail(showChannelDetail, selectedChannelId, selectedChannelName)
        Dialog(
            onDismissRequest = closeChannel,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // A missing channel name becomes an empty string. Videos chosen here are passed to
            // ChannelVideoClick, which receives the channel flag and id together with the video
            // state.
            ChannelDetailScreen(
                channel = Channel(id = channelId, name = selectedChannelName.value ?: ""),
                onNavigateBack = closeChannel,
                onNavigateToVideoDetail = ChannelVideoClick(showChannelDetail, selectedChannelId, selectedVideo, showVideoDetail)
            )
        }
    }
}
