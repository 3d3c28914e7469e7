/*
 * Podcast home page: a horizontal row of subscribed channels above a vertical list of recommended
 * episodes, with pull-to-refresh, a loading spinner, an error view with retry and an empty view
 * linking to search and subscription management. The suspending loaders loadPodcastEpisodes and
 * loadSubscriptions report through callback sinks that wrap the screen's MutableState holders, and
 * the composable only reads that state and renders. The internal row pieces (PodcastImageRow,
 * PodcastRowTitle, PodcastRowInfo, PodcastTopBar) are shared with the management and search
 * screens. Loads start each time the screen becomes visible, and a pull runs refreshEpisodes on
 * the screen's coroutine scope.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 播客首页：已订阅播客频道 + 剧集推荐列表，支持下拉刷新
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PodcastScreen(
    isVisible: Boolean = true,
    onSearchClick: () -> Unit = PodcastScreenSearchClickNoOp,
    onManagementClick: () -> Unit = PodcastScreenManagementClickNoOp,
    onEpisodeClick: (PodcastEpisodeRecommendation) -> Unit = PodcastScreenIgnoreEpisode,
    onSeriesClick: (PodcastSeries) -> Unit = PodcastScreenIgnoreSeries
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val episodes = remember { mutableStateOf<List<PodcastEpisodeRecommendation>>(emptyList()) }
    val subscribedPodcasts = remember { mutableStateOf<List<PodcastRecommendation>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isRefreshing = remember { mutableStateOf(false) }
    // The error view is shown whenever this text is non-empty; retry clears it before reloading.
    val errorMessage = remember { mutableStateOf("") }

    // Keyed on isVisible, so the effect restarts on every change: a switch to false cancels a load
    // still running, and a switch back to true loads again. Both loaders run in one coroutine, so
    // subscriptions are only requested after loadPodcastEpisodes returns.
    LaunchedEffect(isVisible) {
        if (isVisible) {
            // The first load reports loading through PodcastScreenLoadingSink, while retry uses
            // PodcastScreenLoadingFlagSink; both write the same isLoading holder.
            loadPodcastEpisodes(
                context = context,
                onLoading = PodcastScreenLoadingSink(isLoading),
                onSuccess = PodcastScreenEpisodesSink(episodes),
                onError = PodcastScreenErrorSink(errorMessage)
            )
            // Subscription failures are only logged, and with no token the sink is never called,
            // so the channel row keeps whatever it showed before.
            loadSubscriptions(context, PodcastScreenSubscribedPodcastsSink(subscribedPodcasts))
        }
    }

    // isRefreshing drives both this state and the indicator below. refreshEpisodes gets a new
    // UserPreferencesRepository and both list holders, so one pull can replace episodes and
    // subscriptions.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing.value,
        onRefresh = {
            scope.launch {
                refreshEpisodes(UserPreferencesRepository(context), context, isRefreshing, episodes, subscribedPodcasts)
            }
        }
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pullRefresh(pullRefreshState)
    ) {
        // The branch order sets the priority: loading beats an error and an error beats content,
        // so an old error message stays hidden while a load is running.
        when {
            isLoading.value -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF1DB954)
            )
            // verticalScroll is applied so a drag on this column produces the nested-scroll events
            // that pullRefresh listens for; without it, pull-to-refresh would not start from the
            // error view.
            errorMessage.value.isNotEmpty() -> Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = errorMessage.value, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = {
                        errorMessage.value = ""
                        scope.launch {
                            loadPodcastEpisodes(
                                context = context,
                                onLoading = PodcastScreenLoadingFlagSink(isLoading),
                                onSuccess = PodcastScreenEpisodesSink(episodes),
                                onError = PodcastScreenErrorSink(errorMessage)
                            )
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954))
                ) {
                    Text("重试")
                }
            }
            else -> Column(modifier = Modifier.fillMaxSize()) {
                // The channel row appears only when there are subscriptions, and the
                // empty-episodes view below can show under it.
                if (subscribedPodcasts.value.isNotEmpty()) {
                    PodcastChannelsRow(subscribedPodcasts.value, onChannelClick = onSeriesClick)
                }
                if (episodes.value.isEmpty()) {
                    // This column is scrollable for the same reason as the error view: so
                    // pull-to-refresh still works when there are no episodes.
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = "暂无播客剧集", color = Color.White.copy(alpha = 0.7f), fontSize = 18.sp)
                        Spacer(modifier = Modifier.height(8.dp))
                        TextButton(onClick = onSearchClick) { Text("搜索播客", color = Color(0xFF1DB954)) }
                        TextButton(onClick = onManagementClick) { Text("管理订阅", color = Color(0xFF1DB954)) }
                    }
                } else {
                    PodcastEpisodeList(episodes.value, onEpisodeClick)
                }
            }
        }

        // The indicator is drawn last in the Box, so it lies over whichever branch is showing, at
        // the top center.
        PullRefreshIndicator(
            refreshing = isRefreshing.value,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = Color(0xFF2A2A2A),
            contentColor = Color(0xFF1DB954)
        )
    }
}

/**
 * 已订阅播客频道横向列表
 */
@Composable
fun PodcastChannelsRow(
    podcasts: List<PodcastRecommendation>,
    onChannelClick: (PodcastSeries) -> Unit = PodcastChannelsRowIgnoreChannel
) {
    // The item lambda is built once per composition from the list and the click handler, then
    // called per index with the LazyItemScope receiver. The items are addressed by index only,
    // with no stable keys.
    val itemContent = PodcastChannelsRowItem(podcasts, onChannelClick)
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(podcasts.size) { index -> itemContent(this, index) }
    }
}

/**
 * 播客剧集列表
 */
@Composable
fun PodcastEpisodeList(
    episodes: List<PodcastEpisodeRecommendation>,
    onEpisodeClick: (PodcastEpisodeRecommendation) -> Unit
) {
    // Same pattern as the channel row: a prebuilt item lambda invoked with the LazyItemScope
    // receiver and an index.
    val itemContent = PodcastEpisodeListItem(episodes, onEpisodeClick)
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(episodes.size) { index -> itemContent(this, index) }
    }
}

/**
 * The 72dp column is wider than the 64dp image, so the name gets a little more room before it is
 * cut off with an ellipsis.
 */
@Composable
fun PodcastChannelAvatar(
    podcast: PodcastRecommendation,
    onClick: () -> Unit = PodcastChannelAvatarNoOp
) {
    Column(
        modifier = Modifier.width(72.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = podcast.imageUrl,
            contentDescription = podcast.name,
            modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.1f)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = podcast.name,
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun PodcastEpisodeCard(
    episode: PodcastEpisodeRecommendation,
    onClick: () -> Unit
) {
    // The episode's own image is used when present; otherwise the channel image is used.
    PodcastImageRow(episode.episodeImageUrl ?: episode.podcastChannel?.imageUrl, onClick) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            PodcastRowTitle(episode.episodeTitle)
            episode.podcastChannel?.name?.let {
                Text(text = it, color = Color(0xFF1DB954), fontSize = 13.sp, maxLines = 1)
            }
            // take(10) keeps at most the first ten characters of publishedDate, and shorter
            // strings pass through unchanged.
            PodcastRowInfo(episode.duration, episode.publishedDate?.take(10))
            episode.episodeDescription?.let {
                Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** 播客列表行：左侧封面，右侧内容 */
@Composable
internal fun PodcastImageRow(
    imageUrl: String?,
    onClick: (() -> Unit)?,
    imageShape: Shape = RoundedCornerShape(8.dp),
    content: @Composable RowScope.() -> Unit
) {
    // clickable is added only when onClick is non-null, and it comes before padding, so the ripple
    // and the touch area include the padded edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier.size(56.dp).clip(imageShape).background(Color.White.copy(alpha = 0.1f)),
            contentScale = ContentScale.Crop
        )
        // content runs in RowScope, so callers can use weight(1f) to take the width left after the
        // 56dp image.
        content()
    }
}

@Composable
internal fun PodcastRowTitle(text: String) {
    Text(text = text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/** 时长（秒）和日期 */
@Composable
internal fun PodcastRowInfo(durationSeconds: Int?, date: String?) {
    // Only positive durations are shown, as minutes and zero-padded seconds with no hours part:
    // 3725 becomes "62:05", and 0 or null is dropped. The parts are joined with " · ", so with
    // both missing the text is empty.
    Text(
        text = listOfNotNull(durationSeconds?.takeIf { it > 0 }?.let { "${it / 60}:${"%02d".format(it % 60)}" }, date)
            .joinToString(" · "),
        color = Color.White.copy(alpha = 0.5f),
        fontSize = 12.sp
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PodcastTopBar(
    title: String,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The bar is black with white title and icons, matching the screens' black backgrounds.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = navigationIcon,
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Black,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}

/**
 * 加载剧集推荐（登录时带 token）
 */
suspend fun loadPodcastEpisodes(
    context: Context,
    onLoading: (Boolean) -> Unit,
    onSuccess: (List<PodcastEpisodeRecommendation>) -> Unit,
    onError: (String) -> Unit
) {
    // Loading is raised before any work; onEpisodesResponse and onEpisodesError both receive
    // onLoading, so they take over from here.
    onLoading(true)
    try {
        // Without a token the header argument is null; with one it becomes "Token " followed by
        // the token.
        val token = podcastEpisodesAccessToken(UserPreferencesRepository(context))
        // Only the network call runs on Dispatchers.IO; the callbacks afterwards run back on the
        // caller's context.
        val response = withContext(Dispatchers.IO) {
            ApiConfig.podcastApiService.getEpisodeRecommendations(token?.let { "Token $it" })
        }
        onEpisodesResponse(onLoading, response, onSuccess, onError)
    } catch (e: Exception) {
        onEpisodesError(onLoading, onError, e)
    }
}

/**
 * 加载订阅的播客（未登录时跳过）
 */
suspend fun loadSubscriptions(
    context: Context,
    onSuccess: (List<PodcastRecommendation>) -> Unit
) {
    try {
        // Without a token the function returns at once: no request is made and onSuccess is never
        // called.
        val token = subscriptionsAccessToken(UserPreferencesRepository(context)) ?: return
        handleSubscriptionsResponse(withContext(Dispatchers.IO) { subscriptionsResponse(token) }, onSuccess)
    } catch (e: Exception) {
        // The failure is logged only; no error state reaches the screen.
        Log.e("PodcastScreen", "❌ 加载订阅失败: ${e.message}", e)
    }
}
