/*
 * Builds the home feed screen, which switches between a video feed and a podcast feed and opens
 * every detail view as a full-width dialog over it. The video side reads channels, videos,
 * loading, refreshing and error state from RecommendViewModel as collected flows and sends refresh
 * and subscription fetches back to it, while the podcast side hands its whole area to
 * PodcastScreen. Local remembered flags decide which dialog is open. Every path that plays
 * something, whether a feed video, a channel video, a podcast episode, a search result or a series
 * episode, writes the same id, title and platform state and then sets showVideoDetail, so one
 * shared player dialog serves them all.
 */
package com.galridor.android.ui.main

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.model.Channel
import com.galridor.android.data.model.PodcastChannelInfo
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.model.RecommendedVideo
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.channel.ChannelDetailScreen
import com.galridor.android.ui.channel.ChannelSubscriptionManagementScreen
import com.galridor.android.ui.components.ChannelAvatar
import com.galridor.android.ui.components.RecommendedVideoCard
import com.galridor.android.ui.podcast.PodcastDetailScreen
import com.galridor.android.ui.podcast.PodcastManagementScreen
import com.galridor.android.ui.podcast.PodcastScreen
import com.galridor.android.ui.podcast.PodcastSearchScreen
import com.galridor.android.ui.search.YouTubeSearchScreen
import com.galridor.android.ui.video.VideoDetailScreen
import com.galridor.android.viewmodel.RecommendViewModel
import kotlinx.coroutines.launch

/**
 * Keeps all navigation as local remembered state, so every open dialog closes when this composable
 * leaves composition. ExperimentalMaterialApi is opted in for the material pull-refresh API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RecommendScreen(
    onNavigateToVideoDetail: (String, String, String, String, String) -> Unit = { _, _, _, _, _ -> },
    viewModel: RecommendViewModel = viewModel()
) {
    // The context is used for the SharedPreferences lookup and to build UserPreferencesRepository.
    val context = LocalContext.current

    // 播客相关状态
    var selectedPodcastEpisode by remember { mutableStateOf<PodcastEpisodeRecommendation?>(null) }

    // Each collected flow recomposes the screen when it emits. The when block below reads
    // errorMessage, videos and isLoading together to choose between the error view, the empty view
    // and the list.
    val channels by viewModel.channels.collectAsState()
    val videos by viewModel.videos.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // A non-null channel is itself the open flag for the channel detail dialog, and setting it
    // back to null closes that dialog.
    var selectedChannel by remember { mutableStateOf<Channel?>(null) }
    var showSearch by remember { mutableStateOf(false) }
    var showChannelManagement by remember { mutableStateOf(false) }

    // 模式状态管理
    val preferences = remember { context.getSharedPreferences("recommend_prefs", Context.MODE_PRIVATE) }
    // The preference is read once, when the state is first remembered. After that the toggle
    // writes each change back under the same key, so the chosen mode is restored the next time the
    // screen is created.
    var isPodcastMode by remember { mutableStateOf(preferences.getBoolean("podcast_mode", false)) } // false=视频模式

    var showPodcastSearch by remember { mutableStateOf(false) }
    var showPodcastManagement by remember { mutableStateOf(false) }
    var showPodcastDetail by remember { mutableStateOf(false) }
    var selectedPodcastSeries by remember { mutableStateOf<PodcastSeries?>(null) }
    var showVideoDetail by remember { mutableStateOf(false) }
    // Together with selectedVideoTitle, selectedVideoPlatform and selectedPodcastEpisode, this
    // holds what the player dialog shows. For podcasts it holds an audio URL, not a video id.
    var selectedVideoId by remember { mutableStateOf("") }
    var selectedVideoTitle by remember { mutableStateOf("") }
    // The dialog close paths reset this to "YouTube". The video-card fallback below uses lowercase
    // "youtube", and the player receives whichever string was last set.
    var selectedVideoPlatform by remember { mutableStateOf("YouTube") } // 视频平台
    // One repository instance is remembered and shared by the YouTube search dialog and the player
    // dialog.
    val repository = remember { UserPreferencesRepository(context) }

    // 刷新状态管理：refreshVideos 在 viewModelScope 中运行，指示器跟随 ViewModel 的 isRefreshing
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // 下拉刷新状态
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            // isRefreshing drives only the pull indicator. The center spinner and the
            // empty-state check follow the view model's isLoading instead.
            // 刷新推荐视频列表
            viewModel.refreshVideos()
        }
    )

    // The title row takes its natural height, and the content Box below uses weight(1f) to fill
    // what is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 自定义标题栏（视频和播客动态切换）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 点击切换模式：视频 ⇄ 播客
            TextButton(
                onClick = {
                    isPodcastMode = !isPodcastMode
                    preferences.edit().putBoolean("podcast_mode", isPodcastMode).apply()
                },
                contentPadding = PaddingValues(0.dp)
            ) {
                // Top alignment with the 9dp icon offset by 3dp places the mode marker beside the
                // upper edge of the title text.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // This text is also the mode toggle, because the whole row sits inside the
                    // TextButton. The putBoolean call uses apply(), which writes in the
                    // background, while isPodcastMode updates the UI at once.
                    Text(
                        text = "Deja",
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Green with a mic means podcast mode, and red with a play arrow means video
                    // mode. The contentDescription follows the same condition.
                    Icon(
                        imageVector = if (isPodcastMode) Icons.Default.Mic else Icons.Default.PlayArrow,
                        contentDescription = if (isPodcastMode) "播客模式" else "视频模式",
                        modifier = Modifier
                            .size(9.dp)
                            .offset(x = (-1).dp, y = 3.dp),
                        tint = if (isPodcastMode) Color(0xFF1DB954) else Color.Red
                    )
                }
            }

            // Both modes show a settings button and a search button, but each mode sets its own
            // dialog flag. Podcast mode sets showPodcastManagement and showPodcastSearch, and
            // video mode sets showChannelManagement and showSearch.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 根据模式显示对应的按钮
                if (isPodcastMode) {
                    // 播客模式按钮
                    IconButton(onClick = { showPodcastManagement = true }) {
                        // Opening podcast management changes one of the key inputs below, so
                        // PodcastScreen is rebuilt both when this dialog opens and when it closes.
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "播客管理",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                    IconButton(onClick = { showPodcastSearch = true }) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "播客搜索",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                } else {
                    // 视频模式按钮
                    IconButton(onClick = { showChannelManagement = true }) {
                        // When this dialog closes, the LaunchedEffect on showChannelManagement
                        // fetches subscriptions again.
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "管理频道",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                    IconButton(onClick = { showSearch = true }) {
                        // Opens the YouTube search dialog, which is drawn further down the
                        // function.
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "搜索",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            }
        }

        // 视频和播客内容区域
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // 视频视图：播客模式下完全透明
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(alpha = if (!isPodcastMode) 1f else 0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The alpha is 0 in podcast mode, and this check also leaves the column empty
                // then. In podcast mode the podcast Box drawn after this column is the only
                // visible content.
                if (!isPodcastMode) {
                    // 视频频道列表
                    if (channels.isNotEmpty()) {
                        // The row is skipped when there are no channels, so its 20dp bottom gap
                        // disappears too and the video list starts right under the title row.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 20.dp),
                            contentPadding = PaddingValues(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Tapping an avatar stores the channel, and that opens the channel
                            // detail dialog lower in this function.
                            items(channels) { channel ->
                                ChannelAvatar(
                                    channel = channel,
                                    onClick = { selectedChannel = channel }
                                )
                            }
                        }
                    }

                    // 带下拉刷新的推荐视频列表
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .pullRefresh(pullRefreshState),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The branches are checked in order, so an error replaces the list even
                        // when videos are already loaded. With isLoading true and no videos, none
                        // of the first two branches match, so an empty LazyColumn is shown and the
                        // centered spinner below sits on top of it.
                        when {
                            // The error view sits inside the pullRefresh Box, so both the retry
                            // button and the pull gesture call refreshVideos.
                            errorMessage != null -> {
                                // 错误状态显示
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(32.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Warning,
                                        contentDescription = null,
                                        modifier = Modifier.size(60.dp),
                                        tint = Color.White.copy(alpha = 0.3f)
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // The elvis fallback is needed because a delegated state
                                    // property is not smart cast after the null check in the
                                    // branch condition.
                                    Text(
                                        text = errorMessage ?: "未知错误",
                                        color = Color.White.copy(alpha = 0.7f),
                                        fontSize = 16.sp
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Calls the same refreshVideos as pull-to-refresh, so the pull
                                    // indicator follows isRefreshing during a retry as well.
                                    Button(
                                        onClick = { viewModel.refreshVideos() },
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = Color(0xFF1DB954)
                                        )
                                    ) {
                                        Text("重试")
                                    }
                                }
                            }
                            // The empty state only shows once loading has finished. For example,
                            // with videos empty and isLoading true, control falls to the else
                            // branch and the spinner shows instead of this message.
                            videos.isEmpty() && !isLoading -> {
                                // 空状态显示
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(32.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.PlayArrow,
                                        contentDescription = null,
                                        modifier = Modifier.size(60.dp),
                                        tint = Color.White.copy(alpha = 0.3f)
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    Text(
                                        text = "暂无推荐视频",
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.Medium,
                                        color = Color.White.copy(alpha = 0.7f)
                                    )

                                    Spacer(modifier = Modifier.height(8.dp))

                                    Text(
                                        text = "管理员还未添加推荐内容",
                                        fontSize = 14.sp,
                                        color = Color.White.copy(alpha = 0.5f)
                                    )
                                }
                            }
                            else -> {
                                // 推荐视频列表
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize()
                                ) {
                                    // Clears any podcast episode first, so the podcast-only player
                                    // arguments become null. A missing videoId becomes "", a
                                    // missing title gets a placeholder, and a missing platform
                                    // becomes "youtube".
                                    items(videos) { video ->
                                        RecommendedVideoCard(
                                            video = video,
                                            onClick = {
                                                selectedPodcastEpisode = null
                                                selectedVideoId = video.videoId ?: ""
                                                selectedVideoTitle = video.title ?: "未知视频"
                                                selectedVideoPlatform = video.platform ?: "youtube"
                                                showVideoDetail = true
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        // 首次加载指示器
                        if (isLoading && videos.isEmpty()) {
                            // This spinner only shows on a load with nothing to display yet. A
                            // reload over an existing list shows only the pull indicator when
                            // isRefreshing is set.
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center),
                                color = Color(0xFF1DB954)
                            )
                        }

                        // 下拉刷新指示器 - 显示在顶部
                        PullRefreshIndicator(
                            refreshing = isRefreshing,
                            state = pullRefreshState,
                            modifier = Modifier.align(Alignment.TopCenter),
                            backgroundColor = Color(0xFF2A2A2A),
                            contentColor = Color(0xFF1DB954)
                        )
                    }
                }
            }

            // 播客视图
            if (isPodcastMode) {
                // The podcast Box is composed after the video column in the same parent Box, so it
                // draws over it and receives touches first.
                Box(modifier = Modifier.fillMaxSize()) {
                    // 播客弹窗状态变化时重建播客视图
                    key(showPodcastManagement, showPodcastSearch, showPodcastDetail) {
                        // Because of the key, any change to showPodcastManagement,
                        // showPodcastSearch or showPodcastDetail, whether opening or closing,
                        // discards PodcastScreen's composition and starts it fresh, including
                        // everything it remembers.
                        PodcastScreen(
                            isVisible = true, // 始终传递true
                            onSearchClick = { showPodcastSearch = true },
                            onManagementClick = { showPodcastManagement = true },
                            onEpisodeClick = { episode ->
                                Log.d("RecommendScreen", "🎵 点击播客: ${episode.episodeTitle}")
                                selectedVideoId = episode.audioUrl
                                selectedVideoTitle = episode.episodeTitle
                                selectedVideoPlatform = "podcast" // 使用platform集合播客
                                selectedPodcastEpisode = episode // 保存完整的播客信息
                                Log.d("RecommendScreen", "🎵 设置状态 - platform: $selectedVideoPlatform, hasEpisode: ${selectedPodcastEpisode != null}")
                                showVideoDetail = true
                            },
                            onSeriesClick = { series ->
                                selectedPodcastSeries = series
                                showPodcastDetail = true
                            }
                        )
                    }
                }
            }
        }
    }

    // 关闭频道管理后刷新订阅
    LaunchedEffect(showChannelManagement) {
        // The effect also runs on first composition with the flag false, so subscriptions are
        // fetched once when the screen appears. After that they are fetched each time management
        // closes, and opening management fetches nothing.
        if (!showChannelManagement) {
            viewModel.fetchUserSubscriptions()
        }
    }

    // YouTube搜索弹窗
    if (showSearch) {
        // usePlatformDefaultWidth = false lets the dialog content use the full screen width. All
        // dialogs in this function set it.
        Dialog(
            onDismissRequest = { showSearch = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Gets a close callback and the shared repository as positional arguments.
            YouTubeSearchScreen(
                { showSearch = false },
                repository
            )
        }
    }

    // 频道详情弹窗
    selectedChannel?.let { channel ->
        Dialog(
            onDismissRequest = { selectedChannel = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // selectedChannel stays set when a video is picked, so the channel dialog is still
            // open after the player closes. Channel videos always get platform "YouTube" and no
            // podcast episode.
            ChannelDetailScreen(
                channel = channel,
                onNavigateBack = { selectedChannel = null },
                onNavigateToVideoDetail = { video ->
                    selectedVideoId = video.id
                    selectedVideoTitle = video.title
                    selectedVideoPlatform = "YouTube" // 频道视频都是 YouTube
                    selectedPodcastEpisode = null
                    showVideoDetail = true
                }
            )
        }
    }

    // The dialog stays composed as long as the flag is true. Its dismissal, or any close from
    // inside, flips the flag, which triggers the subscription fetch above.
    if (showChannelManagement) {
        Dialog(
            onDismissRequest = { showChannelManagement = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Picking a channel here closes management first and then sets selectedChannel, so the
            // channel detail dialog replaces it. Closing management also starts the subscription
            // fetch.
            ChannelSubscriptionManagementScreen(
                onNavigateBack = { showChannelManagement = false },
                onNavigateToDetail = { channel ->
                    // 从频道管理界面点击频道时，显示频道详情
                    showChannelManagement = false
                    selectedChannel = channel
                }
            )
        }
    }

    // 视频播放器弹窗（支持播客）
    if (showVideoDetail) {
        // Outside taps are ignored, so only the back key or the screen's own back action closes
        // the player. Both paths reset the same three values. The id and title are left as they
        // are, because every pick overwrites them before opening.
        Dialog(
            onDismissRequest = {
                Log.d("RecommendScreen", "🔙 Dialog关闭 - 重置状态")
                showVideoDetail = false
                selectedPodcastEpisode = null // 重置播客信息
                selectedVideoPlatform = "YouTube" // 重置平台信息
            },
            properties = DialogProperties(
                dismissOnBackPress = true,           // 支持返回键
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false      // 不使用平台默认宽度
            )
        ) {
            // videoId carries a video id or, with platform "podcast", an audio URL. The
            // podcast-only arguments come from selectedPodcastEpisode, which every podcast pick
            // sets (feed, search and series dialogs). The episode image falls back to the channel
            // image when it is missing.
            VideoDetailScreen(
                videoId = selectedVideoId,          // 音频URL（播客）或视频ID
                videoTitle = selectedVideoTitle,
                videoPlatform = selectedVideoPlatform, // 传递平台信息
                repository = repository,
                onNavigateBack = {
                    showVideoDetail = false
                    selectedPodcastEpisode = null
                    selectedVideoPlatform = "YouTube"
                },

                // 播客专用参数
                audioUrl = selectedPodcastEpisode?.audioUrl,
                episodeImageUrl = selectedPodcastEpisode?.episodeImageUrl
                    ?: selectedPodcastEpisode?.podcastChannel?.imageUrl,
                episodeUuid = selectedPodcastEpisode?.taddyEpisodeUuid,
                podcastName = selectedPodcastEpisode?.podcastChannel?.name
            )
        }
    }

    // 播客搜索弹窗
    if (showPodcastSearch) {
        // Picking an episode closes search and opens the player in the same callback. Closing
        // search flips a key input, so PodcastScreen is rebuilt too.
        Dialog(
            onDismissRequest = { showPodcastSearch = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // The trailing lambda is the episode-pick callback. It supplies audio URL, title,
            // image URL and episode UUID.
            PodcastSearchScreen(
                onNavigateBack = { showPodcastSearch = false }
            ) { audioUrl, title, imageUrl, episodeUuid ->
                showPodcastSearch = false
                selectedVideoId = audioUrl
                selectedVideoTitle = title
                selectedVideoPlatform = "podcast"
                // Builds an episode from the four values the search callback gives, with the other
                // arguments as empty strings or null. No channel info is passed, so podcastName is
                // null in the player.
                selectedPodcastEpisode = PodcastEpisodeRecommendation("", title, null, imageUrl, audioUrl, null, null, episodeUuid, "", null)
                showVideoDetail = true
            }
        }
    }

    // 播客管理弹窗
    if (showPodcastManagement) {
        // Management only opens and closes here. The player is not reachable from this dialog.
        Dialog(
            onDismissRequest = { showPodcastManagement = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Its only callback is a close, which flips showPodcastManagement. That is a key
            // input, so PodcastScreen is rebuilt when it closes.
            PodcastManagementScreen(
                onNavigateBack = { showPodcastManagement = false }
            )
        }
    }

    // 播客详情弹窗
    selectedPodcastSeries?.let { series ->
        if (showPodcastDetail) {
            // The dialog needs both a selected series and the open flag. Each close path clears
            // both, so a stale series is never shown again later.
            Dialog(
                onDismissRequest = {
                    showPodcastDetail = false
                    selectedPodcastSeries = null
                },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                // The trailing lambda receives the same four episode values as the search dialog.
                // Picking an episode closes this dialog before the player opens.
                PodcastDetailScreen(
                    podcastSeries = series,
                    onNavigateBack = {
                        showPodcastDetail = false
                        selectedPodcastSeries = null
                    }
                ) { audioUrl, title, imageUrl, episodeUuid ->
                    showPodcastDetail = false
                    // Clearing the series here also removes this dialog from composition on the
                    // next recomposition, while showVideoDetail brings up the player.
                    selectedPodcastSeries = null
                    selectedVideoId = audioUrl
                    selectedVideoTitle = title
                    selectedVideoPlatform = "podcast"
                    // Unlike search results, this episode carries series.uuid and a
                    // PodcastChannelInfo built from the series' name, author and image. A missing
                    // author or image becomes an empty string, so the player gets channel details
                    // for series episodes.
                    selectedPodcastEpisode = PodcastEpisodeRecommendation("", title, null, imageUrl, audioUrl, null, null, episodeUuid,
                        series.uuid, PodcastChannelInfo("", series.name, series.authorName ?: "", series.imageUrl ?: ""))
                    showVideoDetail = true
                }
            }
        }
    }
}

// 示例频道数据
private fun getSampleChannels(): List<Channel> {
    // Returns a fixed in-memory list of five channels, built positionally with sequential string
    // ids starting at "1". A new list is built on every call.
    return listOf(
        Channel("1", "TED", "https://yt3.googleusercontent.com/ytc/AIdro_lEjjLd-1fmxJOTdMfkqn3psCZZhyBxtXfIixoMNKbgDow=s176-c-k-c0x00ffffff-no-rj"),
        Channel("2", "Kurzgesagt", "https://yt3.googleusercontent.com/ytc/AIdro_kW5Y6gzTQFjjvNcZm0sAQvlKXQZhZF8TdPe7A3xYCpPg=s176-c-k-c0x00ffffff-no-rj"),
        Channel("3", "Veritasium", "https://yt3.googleusercontent.com/ytc/AIdro_kPMTWb_jtQ4XT-qrpKxdUzK17pI9uKEQGChZfNx_0hcw=s176-c-k-c0x00ffffff-no-rj"),
        Channel("4", "Vsauce", "https://yt3.googleusercontent.com/ytc/AIdro_lHAh_1V5F7Rc1aHNFEMbRjTJrHfCYKckCh_GBZk_-V1g=s176-c-k-c0x00ffffff-no-rj"),
        Channel("5", "CrashCourse", "https://yt3.googleusercontent.com/ytc/AIdro_kzPp6bmdwgBV_pTQKc4qQz_DJRvKR0FqZfgJvHpFXo_Q=s176-c-k-c0x00ffffff-no-rj")
    )
}

// 示例视频数据
private fun getSampleVideos(): List<RecommendedVideo> {
    // Returns a fixed in-memory list of three recommended videos, built with fifteen positional
    // arguments each. Their platform strings are lowercase "youtube", which matches the fallback
    // used when a feed video has no platform.
    return listOf(
        RecommendedVideo(
            "1",
            "kJQP7kiw5Fk",
            "youtube",
            "Luis Fonsi - Despacito ft. Daddy Yankee",
            "Official Music Video",
            "UCLp8RBhQHu9wSsq62j_Md6A",
            "LuisFonsiVEVO",
            "https://yt3.ggpht.com/8Lwf4LCR2VmxD2JKiozRu7Lo2jGdnhRs42NawHmMN_xJ8TdW-30e3J9DhumEksivp1Esog4A=s176-c-k-c0x00ffffff-no-nd-rj",
            "4:42",
            "https://i.ytimg.com/vi/kJQP7kiw5Fk/maxresdefault.jpg",
            "8.5B",
            "8.5B",
            "2017-01-12T00:00:00Z",
            "7年前",
            "https://www.youtube.com/watch?v=kJQP7kiw5Fk"
        ),
        RecommendedVideo(
            "2",
            "9bZkp7q19f0",
            "youtube",
            "PSY - GANGNAM STYLE(강남스타일) M/V",
            "Official Music Video",
            "UCrDkAvwZum-UTjHmzDI2iIw",
            "officialpsy",
            "https://yt3.ggpht.com/ytc/AIdro_lPf8N8J4LR5fH0J3fH5J3=s176-c-k-c0x00ffffff-no-rj",
            "4:13",
            "https://i.ytimg.com/vi/9bZkp7q19f0/maxresdefault.jpg",
            "5.0B",
            "5.0B",
            "2012-07-15T00:00:00Z",
            "12年前",
            "https://www.youtube.com/watch?v=9bZkp7q19f0"
        ),
        RecommendedVideo(
            "3",
            "RgKAFK5djSk",
            "youtube",
            "Wiz Khalifa - See You Again ft. Charlie Puth",
            "Official Music Video",
            "UCOmcA3f_RrH6b9NmcNa4tdg",
            "WizKhalifaVEVO",
            "https://yt3.ggpht.com/ytc/AIdro_kN4J4=s176-c-k-c0x00ffffff-no-rj",
            "3:59",
            "https://i.ytimg.com/vi/RgKAFK5djSk/maxresdefault.jpg",
            "6.3B",
            "6.3B",
            "2015-04-06T00:00:00Z",
            "9年前",
            "https://www.youtube.com/watch?v=RgKAFK5djSk"
        )
    )
}
