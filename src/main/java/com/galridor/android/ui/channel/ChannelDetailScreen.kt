/*
 * Shows one channel's page: a header with avatar, name, subscriber count, description and
 * subscribe button, followed by the channel's newest videos. Videos, channel info, loading flag
 * and error come from a ChannelDetailViewModel kept per channel id. Subscribed ids and subscribe
 * errors come from ChannelManagementViewModel, which is also handed to the header item. Loading
 * starts from a LaunchedEffect keyed on the channel id, and the top-bar refresh button asks the
 * detail view model to refresh. While a first load runs with no videos, skeleton placeholders
 * built from the same header column and box shapes stand in for the real rows.
 */
package com.galridor.android.ui.channel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.api.ChannelInfo
import com.galridor.android.data.api.ChannelVideoInfo
import com.galridor.android.data.model.Channel
import com.galridor.android.ui.components.BackTopBar
import com.galridor.android.ui.components.ErrorToast
import com.galridor.android.ui.components.RoundAvatar
import com.galridor.android.ui.components.VideoThumbnailRow
import com.galridor.android.viewmodel.ChannelDetailViewModel
import com.galridor.android.viewmodel.ChannelManagementViewModel

/**
 * Accent green used on this screen by the subscribe button, the retry button and the
 * subscriber-count spinner.
 */
private val Green = Color(0xFF1DB954)
/**
 * Dark grey fill for every skeleton placeholder.
 */
private val Skeleton = Color(0xFF2A2A2A)

/**
 * 频道详情页：频道头部（头像、名称、订阅数、简介、订阅按钮）和最新视频列表
 */
@Composable
fun ChannelDetailScreen(
    channel: Channel,
    onNavigateBack: () -> Unit,
    onNavigateToVideoDetail: (ChannelVideoInfo) -> Unit,
    // 每个频道一个 ViewModel，换频道时不会先显示上一个频道的视频
    viewModel: ChannelDetailViewModel = viewModel(key = "channel_${channel.id}"),
    channelManagementViewModel: ChannelManagementViewModel = viewModel()
) {
    // Only the video list is unwrapped here. Channel info, loading flag and error are kept as
    // State holders, and the holders themselves are what the header and empty-list items receive.
    val videos by viewModel.videos.collectAsState()
    val channelInfoState = viewModel.channelInfo.collectAsState()
    val isLoadingState = viewModel.isLoading.collectAsState()
    val errorMessageState = viewModel.errorMessage.collectAsState()
    val subscribedChannelIds by channelManagementViewModel.subscribedChannelIds.collectAsState()
    val subscribeError by channelManagementViewModel.errorMessage.collectAsState()
    // Subscription is derived from the shared set of subscribed ids, so the button follows any
    // change to that set without a separate per-screen flag.
    val isSubscribed = subscribedChannelIds.contains(channel.id)

    // Keyed on channel.id, so the load reruns when a different channel is shown in this
    // composition but not on ordinary recomposition.
    LaunchedEffect(channel.id) {
        viewModel.loadVideos(channel.id)
    }

    // 订阅失败（已回滚）时提示原因
    ErrorToast(subscribeError) { channelManagementViewModel.clearError() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        BackTopBar(onBack = onNavigateBack) {
            // Shows the fetched title once channel info arrives and the passed-in name until then.
            // weight(1f) gives it the row's spare width, which keeps the refresh button at the
            // right edge.
            Text(
                text = channelInfoState.value?.title ?: channel.name,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = { viewModel.refreshVideos(channel.id) }) {
                Icon(Icons.Default.Refresh, contentDescription = "刷新", tint = Color.White)
            }
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Skeletons appear only for a load that starts with no videos. Example: loading with 0
            // videos shows placeholders, while loading with 12 videos keeps the 12 real rows
            // during the refresh.
            if (isLoadingState.value && videos.isEmpty()) {
                SkeletonListContent(this)
            } else {
                item {
                    with(ChannelHeaderItem(channel, isSubscribed, channelInfoState, isLoadingState, channelManagementViewModel)) {
                        invoke()
                    }
                }
                // Reaching here with an empty list means loading has finished, so the header is
                // followed by the empty-list item instead of the video section.
                if (videos.isEmpty()) {
                    item {
                        with(EmptyVideosItem(errorMessageState, viewModel, channel)) { invoke() }
                    }
                } else {
                    item { VideosHeader() }
                    // Rows are keyed by video id, so ids must be unique within the list, since
                    // LazyColumn rejects duplicate keys. DefaultContentType returns null for every
                    // row, giving all rows one content type.
                    items(
                        count = videos.size,
                        key = ItemKeyAt({ (it as ChannelVideoInfo).id }, videos),
                        contentType = ItemContentTypeAt(DefaultContentType, videos)
                    ) { index ->
                        with(VideoItemContent(videos, onNavigateToVideoDetail)) { invoke(index) }
                    }
                }
            }
        }
    }
}

/**
 * 频道头部
 */
@Composable
fun ChannelHeader(
    channel: Channel,
    channelInfo: ChannelInfo?,
    isLoading: Boolean,
    isSubscribed: Boolean,
    onSubscribeClick: () -> Unit
) {
    HeaderColumn {
        // Each channel-info field is used whenever it is non-null, otherwise the passed-in
        // channel's field; the avatar's description always uses channel.name.
        RoundAvatar(channelInfo?.thumbnailURL ?: channel.thumbnailUrl, channel.name, 80.dp)
        Text(
            text = channelInfo?.title ?: channel.name,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Falls back to channel.subscriberCount when channel info has no count. If both are null,
        // a small spinner shows while loading and nothing shows once loading ends.
        val subscribers = channelInfo?.subscriberCount ?: channel.subscriberCount
        if (subscribers != null) {
            Text(text = "$subscribers 订阅者", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
        } else if (isLoading) {
            CircularProgressIndicator(color = Green, modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        }
        // The fallback applies only on null, so a fetched empty description replaces a non-empty
        // one from channel, and the text is then hidden.
        val description = channelInfo?.description ?: channel.description
        if (description.isNotEmpty()) {
            Text(
                text = description,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 13.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        SubscribeButton(isSubscribed, onSubscribeClick)
    }
}

/**
 * 订阅按钮：未订阅为绿色实心“订阅”，已订阅为描边“已订阅”
 */
@Composable
fun SubscribeButton(isSubscribed: Boolean, onClick: () -> Unit) {
    // Both variants call the same onClick; whether a click subscribes or unsubscribes is decided
    // by the caller.
    if (isSubscribed) {
        OutlinedButton(
            onClick = onClick,
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.4f))
        ) {
            Text("已订阅", color = Color.White)
        }
    } else {
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(containerColor = Green)
        ) {
            Text("订阅", color = Color.Black)
        }
    }
}

@Composable
private fun VideosHeader() {
    Text(
        text = "最新视频",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/**
 * 频道视频行
 */
@Composable
fun ChannelVideoRow(video: ChannelVideoInfo, onVideoClick: () -> Unit) {
    // View count and publish time go into one details line exactly as the video object holds them,
    // with no formatting applied here.
    VideoThumbnailRow(
        thumbnailUrl = video.thumbnailURL,
        duration = video.duration,
        title = video.title,
        details = listOf("${video.viewCount} 次观看 · ${video.publishedAt}"),
        onClick = onVideoClick
    )
}

/**
 * 没有视频（或加载失败）时的提示和重试按钮
 */
@Composable
fun EmptyVideosView(errorMessage: String?, onRetryClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.VideoLibrary,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color.White.copy(alpha = 0.3f)
        )
        // A null message shows the generic empty text, and the retry button is present in both
        // cases.
        Text(text = errorMessage ?: "暂无视频", color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp)
        Button(onClick = onRetryClick, colors = ButtonDefaults.buttonColors(containerColor = Green)) {
            Text("重试")
        }
    }
}

@Composable
private fun SkeletonBox(width: Int, height: Int) {
    Box(
        modifier = Modifier
            .width(width.dp)
            .height(height.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Skeleton)
    )
}

@Composable
private fun HeaderColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

/** 加载中的频道头部占位 */
@Composable
fun SkeletonChannelHeader() {
    HeaderColumn {
        // 80dp circle, the same size as the avatar in ChannelHeader.
        Box(modifier = Modifier.size(80.dp).clip(CircleShape).background(Skeleton))
        // From top to bottom, these boxes stand in for the title, the subscriber line and the
        // subscribe button.
        SkeletonBox(160, 20)
        SkeletonBox(100, 14)
        SkeletonBox(90, 36)
    }
}

/** 加载中的“最新视频”标题占位 */
@Composable
fun SkeletonVideosHeader() {
    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        SkeletonBox(80, 18)
    }
}

/** 加载中的视频行占位 */
@Composable
fun SkeletonVideoRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A 160 by 90 box, a 16:9 frame, takes the thumbnail's place, and the column beside it
        // mimics two title lines and a shorter details line.
        SkeletonBox(160, 90)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SkeletonBox(150, 14)
            SkeletonBox(110, 14)
            Spacer(modifier = Modifier.height(4.dp))
            SkeletonBox(80, 12)
        }
    }
}
