/*
 * Shows a podcast's latest episodes with refresh and subscribe controls. When a series uuid is
 * first shown, episodes come from a SharedPreferences JSON cache keyed "episodes_<uuid>", or from
 * refreshPodcast if the cache is empty. Subscription state is resolved next. With a token, the
 * user's subscriptions are matched by taddySeriesUuid to set isSubscribed and the database id. If
 * no id is found that way, the recommendations list is searched for the id alone.
 * toggleSubscription later uses that id, or creates the podcast on the backend first when there is
 * none. All state holders are created here and passed down to the list content and the top-bar
 * actions.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galridor.android.data.api.CreatePodcastRequest
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.services.TaddyPodcastService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 播客详情：最新剧集（按播客缓存）、刷新、订阅
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodcastDetailScreen(
    podcastSeries: PodcastSeries,
    onNavigateBack: () -> Unit,
    onEpisodeClick: (String, String, String, String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The repository, Gson and SharedPreferences objects are remembered so that recomposition does
    // not rebuild them.
    val userPreferencesRepository = remember { UserPreferencesRepository(context) }
    val gson = remember { Gson() }
    // This private preferences file is the one that saveToCache and loadFromCache read and write.
    val sharedPreferences = remember { context.getSharedPreferences("podcast_episodes_cache", Context.MODE_PRIVATE) }
    val episodes = remember { mutableStateOf<List<PodcastEpisode>>(emptyList()) }
    // Starts true, so the screen counts as loading until either the cache or the fetch resolves.
    val isLoading = remember { mutableStateOf(true) }
    val isSubscribed = remember { mutableStateOf(false) }
    val isSubscribing = remember { mutableStateOf(false) }
    val podcastDatabaseId = remember { mutableStateOf<String?>(null) }

    // Keyed on the series uuid, so opening a different podcast reruns the effect, and leaving the
    // screen cancels it.
    LaunchedEffect(podcastSeries.uuid) {
        val cached = loadFromCache(podcastSeries, gson, sharedPreferences)
        // A cache hit skips the fetch entirely, so newer episodes appear only after a manual
        // refresh.
        if (cached != null) {
            Log.d("PodcastDetail", "📦 使用缓存: ${cached.size} 个剧集")
            episodes.value = cached
            isLoading.value = false
        } else {
            refreshPodcast(isLoading, podcastSeries, episodes, gson, sharedPreferences)
        }

        // 订阅状态：已登录时查订阅列表，否则从推荐列表取数据库 ID
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token != null) {
                // A null body or a list with no matching uuid leaves isSubscribed false and the id
                // unset.
                subscriptionsResponse(token).body()?.subscriptions
                    ?.firstOrNull { it.taddySeriesUuid == podcastSeries.uuid }
                    ?.let {
                        isSubscribed.value = true
                        podcastDatabaseId.value = it.id
                    }
            }
            // Reached with the id still null when there is no token or the user is not subscribed.
            // The recommendations list can supply the id but never sets isSubscribed.
            if (podcastDatabaseId.value == null) {
                recommendationsResponse().body()?.data
                    ?.firstOrNull { it.taddySeriesUuid == podcastSeries.uuid }
                    ?.let { podcastDatabaseId.value = it.id }
            }
        } catch (e: Exception) {
            Log.e("PodcastDetail", "❌ 获取订阅状态失败: ${e.message}")
        }
    }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            PodcastTopBar(
                title = podcastSeries.name,
                navigationIcon = { BackButton(onNavigateBack) },
                actions = { RefreshAction(scope, isLoading, podcastSeries, episodes, gson, sharedPreferences) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            content = PodcastDetailLazyListContent(
                podcastSeries, isSubscribing, isSubscribed, scope, podcastDatabaseId,
                userPreferencesRepository, isLoading, episodes, onEpisodeClick
            )
        )
    }
}

/**
 * Placeholder row shaped like an episode row: a 56dp rounded square and two translucent bars, the
 * second half-width.
 */
@Composable
fun PodcastEpisodeSkeleton() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.1f)))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(modifier = Modifier.fillMaxWidth().height(14.dp).background(Color.White.copy(alpha = 0.1f)))
            Box(modifier = Modifier.fillMaxWidth(0.5f).height(12.dp).background(Color.White.copy(alpha = 0.1f)))
        }
    }
}

/**
 * Renders one episode row. datePublished is read as seconds and multiplied by 1000 for Date, so
 * 86400 becomes 86,400,000 ms. A null or non-positive value shows no date.
 */
@Composable
fun PodcastEpisodeRow(
    episode: PodcastEpisode,
    onClick: () -> Unit
) {
    PodcastImageRow(episode.imageUrl, onClick) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            PodcastRowTitle(episode.name)
            PodcastRowInfo(
                episode.duration,
                episode.datePublished?.takeIf { it > 0 }?.let { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it * 1000)) }
            )
        }
    }
}

/**
 * 从 Taddy 获取最新剧集
 */
suspend fun loadFromApi(podcast: PodcastSeries): List<PodcastEpisode> =
    TaddyPodcastService.searchPodcastEpisodes(podcast.uuid)

/**
 * 按播客保存剧集缓存
 */
fun saveToCache(podcast: PodcastSeries, gson: Gson, sharedPreferences: SharedPreferences, episodes: List<PodcastEpisode>) {
    // Each podcast gets its own key, so caches for different series never overwrite each other.
    // apply() writes asynchronously.
    sharedPreferences.edit().putString("episodes_${podcast.uuid}", gson.toJson(episodes)).apply()
}

/**
 * 读取该播客的剧集缓存，没有时返回 null
 */
fun loadFromCache(podcast: PodcastSeries, gson: Gson, sharedPreferences: SharedPreferences): List<PodcastEpisode>? =
    sharedPreferences.getString("episodes_${podcast.uuid}", null)?.let {
        // The TypeToken keeps the generic List<PodcastEpisode> type at runtime. Without it, Gson
        // would not know the element type and would not build PodcastEpisode objects.
        gson.fromJson<List<PodcastEpisode>>(it, object : TypeToken<List<PodcastEpisode>>() {}.type)
    }

/**
 * Wraps the same six state holders in a ToggleSubscriptionAction and invokes it once.
 */
fun onSubscribeClick(
    scope: CoroutineScope,
    podcastDatabaseId: MutableState<String?>,
    isSubscribing: MutableState<Boolean>,
    userPreferencesRepository: UserPreferencesRepository,
    series: PodcastSeries,
    isSubscribed: MutableState<Boolean>
) {
    ToggleSubscriptionAction(scope, podcastDatabaseId, isSubscribing, userPreferencesRepository, series, isSubscribed).invoke()
}

/**
 * 订阅/取消订阅：搜索来的播客先在后端创建，再切换订阅；失败时保持原状态
 */
fun toggleSubscription(
    scope: CoroutineScope,
    podcastDatabaseId: MutableState<String?>,
    isSubscribing: MutableState<Boolean>,
    userPreferencesRepository: UserPreferencesRepository,
    podcast: PodcastSeries,
    isSubscribed: MutableState<Boolean>
) {
    // isSubscribing is true for the whole call, and the finally block resets it on every path,
    // including the early returns and exceptions.
    scope.launch {
        isSubscribing.value = true
        try {
            val token = userPreferencesRepository.getAccessToken()
            // Without a token nothing changes except that isSubscribing is cleared by the finally
            // block.
            if (token == null) {
                Log.w("PodcastDetail", "⚠️ 未登录，无法订阅")
                return@launch
            }
            // Uses the known database id when there is one. Otherwise it creates the podcast from
            // the series fields and stores the returned id, so later toggles skip the create step.
            val dbId = podcastDatabaseId.value
                ?: createPodcastRecommendation(
                    token,
                    CreatePodcastRequest(podcast.name, podcast.authorName, podcast.description, podcast.imageUrl, podcast.uuid)
                ).body()?.data?.id?.also { podcastDatabaseId.value = it }
            if (dbId == null) {
                Log.e("PodcastDetail", "❌ 创建播客失败")
                return@launch
            }
            val response = togglePodcastSubscriptionResponse(token, dbId)
            val body = response.body()
            // Changes state only on an HTTP success whose body also reports success. Any other
            // result keeps the previous isSubscribed value.
            if (response.isSuccessful && body?.success == true) {
                // The result comes from isSubscribed, then subscribed, and only then from flipping
                // the current value. For example, with both fields null and the current value
                // false, it becomes true.
                isSubscribed.value = body.isSubscribed ?: body.subscribed ?: !isSubscribed.value
                Log.d("PodcastDetail", "✅ ${podcast.name} ${if (isSubscribed.value) "已订阅" else "已取消订阅"}")
            } else {
                Log.e("PodcastDetail", "❌ 切换订阅失败: ${response.code()}")
            }
        } catch (e: Exception) {
            Log.e("PodcastDetail", "❌ 切换订阅异常: ${e.message}", e)
        } finally {
            isSubscribing.value = false
        }
    }
}
