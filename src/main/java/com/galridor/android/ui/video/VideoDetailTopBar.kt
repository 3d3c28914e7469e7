/*
 * Draws the black top bar of the video detail screen. It shows a centred channel name that can be
 * clicked, a back button and a settings button, plus a cache button for podcast episodes that have
 * an episode UUID. PodcastCacheButton keeps its own cache state for the episode. It reads that
 * state from PodcastCacheService when the episode or refresh trigger changes, and opens
 * PodcastCacheSheet, whose callbacks start, cancel or delete caching through the same service.
 * Downloads run in the button's composition scope, and their progress callback writes straight
 * into Compose state.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.services.PodcastCacheService
import com.galridor.android.ui.video.components.PodcastCacheSheet
import kotlinx.coroutines.launch

/**
 * 视频详情页顶部栏
 * 包含频道名、返回按钮、设置菜单、缓存按钮（播客）
 *
 * @param cacheRefreshTrigger 缓存状态刷新触发器，每次值变化时刷新缓存状态
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoDetailTopBar(
    channelName: String,
    channelId: String,
    onChannelClick: (String) -> Unit,
    onBack: () -> Unit,
    isPodcast: Boolean,
    episodeUuid: String?,
    podcastAudioUrl: String?,
    videoTitle: String,
    onShowSettings: () -> Unit,
    cacheRefreshTrigger: Int = 0
) {
    // With an empty channelName the title slot renders nothing, but the back, cache and settings
    // buttons are still laid out.
    TopAppBar(
        title = {
            if (channelName.isNotEmpty()) {
                // The full-width box centres the name in the space between the navigation icon and
                // the actions.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Only channelId is passed to onChannelClick. With an empty id the clickable
                    // modifier is disabled, so there is neither a ripple nor a callback.
                    Text(
                        text = channelName,
                        modifier = Modifier.clickable(
                            enabled = channelId.isNotEmpty(),
                            onClick = {
                                if (channelId.isNotEmpty()) {
                                    Log.d("VideoDetail", "频道点击: $channelName ($channelId)")
                                    onChannelClick(channelId)
                                }
                            }
                        ),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "返回")
            }
        },
        actions = {
            // 缓存按钮（仅播客）
            if (isPodcast && episodeUuid != null) {
                // Shown only for podcasts with a non-null episodeUuid. podcastAudioUrl may still
                // be null here and is handed on unchanged.
                PodcastCacheButton(
                    episodeUuid = episodeUuid,
                    podcastAudioUrl = podcastAudioUrl,
                    videoTitle = videoTitle,
                    cacheRefreshTrigger = cacheRefreshTrigger
                )
            }

            // ⚙️ 设置按钮
            IconButton(
                onClick = {
                    Log.d("VideoDetail", "⚙️ Settings menu clicked")
                    onShowSettings()
                }
            ) {
                // Because it comes after the cache button in the actions row, the settings icon is
                // always the rightmost action.
                Icon(Icons.Filled.Settings, contentDescription = "设置")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Black
        )
    )
}

/**
 * 播客缓存按钮 + 缓存操作面板
 *
 * 3 种状态：未缓存 / 缓存中（进度）/ 已缓存
 * 点击按钮弹出 PodcastCacheSheet，提供缓存操作选项
 *
 * @param cacheRefreshTrigger 缓存状态刷新触发器，值变化时重新检查缓存状态
 */
@Composable
private fun PodcastCacheButton(
    episodeUuid: String,
    podcastAudioUrl: String?,
    videoTitle: String,
    cacheRefreshTrigger: Int
) {
    // These states are keyed on episodeUuid, so a download still running for the previous
    // episode writes to that episode's states, not to the new one's.
    var isCached by remember(episodeUuid) { mutableStateOf(false) }
    var isCaching by remember(episodeUuid) { mutableStateOf(false) }
    var cachingProgress by remember(episodeUuid) { mutableStateOf(0.0) }
    // Not keyed on episodeUuid, so an open sheet stays open after the episode changes and then
    // shows the new episode's state.
    var showCacheSheet by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Remembered without keys, so the service instance from the first composition is reused for
    // the lifetime of this button.
    val service = remember { PodcastCacheService.getInstance(context) }
    // This scope is cancelled when the button leaves composition, for example when isPodcast turns
    // false. Any cacheAudio coroutine launched from it is cancelled too.
    val coroutineScope = rememberCoroutineScope()

    // 初始检查缓存状态（episodeUuid 或 cacheRefreshTrigger 变化时重新检查）
    LaunchedEffect(episodeUuid, cacheRefreshTrigger) {
        // Restarts whenever either key changes. For example, moving the trigger from 0 to 1
        // re-reads isCached. This effect never touches isCaching or cachingProgress.
        isCached = service.isCached(episodeUuid)
        Log.d("VideoDetail", "🔄 刷新缓存状态: isCached=$isCached (trigger=$cacheRefreshTrigger)")
    }

    // 按钮图标（增大视觉区域）
    IconButton(
        onClick = { showCacheSheet = true }
    ) {
        // A 40dp box stacks a translucent 32dp circle behind a 20dp icon or progress ring.
        Box(
            modifier = Modifier.size(40.dp), // 增大触摸区域
            contentAlignment = Alignment.Center
        ) {
            // 圆形背景（提升视觉效果）
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.15f))
            )

            // 图标/进度指示器（居中）
            when {
                // Checked before isCached, so the progress ring wins whenever a download is
                // running, even if the episode is also marked cached. The indicator treats
                // progress as a fraction: 0.42 draws 42% of the ring.
                isCaching -> {
                    CircularProgressIndicator(
                        progress = cachingProgress.toFloat(),
                        modifier = Modifier.size(20.dp),
                        color = Color.Green,
                        strokeWidth = 2.dp
                    )
                }
                // Green cloud for a cached episode that is not currently downloading.
                isCached -> {
                    Icon(
                        imageVector = Icons.Filled.CloudDone,
                        contentDescription = "已缓存",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Green
                    )
                }
                else -> {
                    // Default state, meaning not cached and not downloading.
                    Icon(
                        imageVector = Icons.Filled.CloudDownload,
                        contentDescription = "缓存播客",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }

    // 缓存操作面板
    if (showCacheSheet) {
        // The sheet receives the current state values on every recomposition, so progress updates
        // made by onProgress show up in it live. A null URL is passed as an empty string.
        PodcastCacheSheet(
            audioTitle = videoTitle,
            audioUrl = podcastAudioUrl ?: "",
            episodeUuid = episodeUuid,
            isCached = isCached,
            isCaching = isCaching,
            cachingProgress = cachingProgress,
            onDismiss = { showCacheSheet = false },
            onCache = {
                isCaching = true
                coroutineScope.launch {
                    // The same null-to-empty fallback the sheet receives, so the service and the
                    // sheet see the same URL.
                    val url = podcastAudioUrl ?: ""
                    // cacheAudio returns a Result. Its onProgress callback writes cachingProgress,
                    // which recomposes both the ring and the sheet.
                    val result = service.cacheAudio(
                        audioUrl = url,
                        episodeUuid = episodeUuid,
                        title = videoTitle,
                        onProgress = { progress -> cachingProgress = progress }
                    )
                    // On success the button switches to the cached icon and closes the sheet.
                    // cachingProgress keeps its last value, which is not shown because isCaching
                    // is false.
                    if (result.isSuccess) {
                        isCaching = false
                        isCached = true
                        showCacheSheet = false
                    } else if (result.exceptionOrNull() != null) {
                        // On failure only the spinner is cleared. The sheet stays open, and the
                        // progress value remains wherever the download stopped until onCancel
                        // resets it to 0.0.
                        isCaching = false
                    }
                }
            },
            onCancel = {
                service.cancelDownload()
                isCaching = false
                cachingProgress = 0.0
            },
            onDelete = {
                service.deleteCache(episodeUuid)
                isCached = false
                showCacheSheet = false
            }
        )
    }
}
