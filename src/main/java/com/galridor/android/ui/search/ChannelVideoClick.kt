/*
 * Moves from the channel detail screen to the video detail screen when a video in the channel's
 * list is tapped. It turns the tapped ChannelVideoInfo into the YouTubeSearchResult that the video
 * detail screen reads, and takes the channel ID from the shared selectedChannelId that
 * ChannelClick filled in.
 */
package com.galridor.android.ui.search

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.api.ChannelVideoInfo
import com.galridor.android.data.api.YouTubeSearchResult

/**
 * 视频点击回调（频道详情 → 视频列表 → 点击某个视频）
 *
 * 触发此回调后：
 *   1. 关闭频道详情界面
 *   2. 将被点击的视频信息转换为 YouTubeSearchResult，设为 selectedVideo
 *   3. 打开视频详情界面
 *
 * 数据转换说明：
 *   频道详情使用 ChannelVideoInfo，视频详情需要 YouTubeSearchResult，
 *   因此手动将 ChannelVideoInfo 映射为 YouTubeSearchResult。
 */
internal class ChannelVideoClick(private val showChannelDetail: MutableState<Boolean>,
                                 private val selectedChannelId: MutableState<String?>,
                                 private val selectedVideo: MutableState<YouTubeSearchResult?>,
                                 private val showVideoDetail: MutableState<Boolean>) :
        (ChannelVideoInfo) -> Unit {
    /**
     * selectedChannelId must still be non-null here, and CloseChannelDetail clears it, so this has
     * to run before the channel screen is closed that way. The constructor arguments are
     * positional, so their order must match YouTubeSearchResult's parameters.
     */
    override fun invoke(video: ChannelVideoInfo) {
        Log.d("YouTubeSearch", "频道视频点击: ${video.title}")
        // 关闭频道详情界面
        showChannelDetail.value = false

        // 将 ChannelVideoInfo 映射为 YouTubeSearchResult，供视频详情界面使用
        // 注意：视频链接在这里由视频 ID 重新构建
        selectedVideo.value = YouTubeSearchResult(
                video.id,
                video.title,
                video.description,
                video.channelTitle,
                selectedChannelId.value!!,
                video.publishedAt,
                video.thumbnailURL,
                video.duration,
                video.viewCount,
                "https://www.youtube.com/watch?v=${video.id}"
        )

        // 进入视频详情界面
        showVideoDetail.value = true
    }
}
