/*
 * Handles a tap on a channel as a function object: it saves the channel ID and a display name,
 * then sets the flag that opens the channel detail screen.
 */
package com.galridor.android.ui.search

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galridor.android.data.api.YouTubeSearchResult

/**
 * 频道点击回调（查看频道详情）
 *
 * 触发后：
 *   1. 记录被点击的频道 ID
 *   2. 记录频道名称（取自当前选中视频的频道标题）
 *   3. 打开频道详情界面（showChannelDetail = true）
 */
internal class ChannelClick(private val selectedChannelId: MutableState<String?>,
                            private val selectedVideo: MutableState<YouTubeSearchResult?>,
                            private val selectedChannelName: MutableState<String?>,
                            private val showChannelDetail: MutableState<Boolean>) : (String) -> Unit {
    /**
     * The name comes from the selected video's channelTitle, not from channelId, so a video must
     * already be selected; a null selectedVideo makes the !! throw before showChannelDetail is
     * set.
     */
    override fun invoke(channelId: String) {
        Log.d("YouTubeSearch", "点击频道: $channelId")
        // 记录被点击的频道 ID
        selectedChannelId.value = channelId
        // 提取该频道名称供界面显示
        selectedChannelName.value =
                selectedVideo.value!!.channelTitle
        // 打开频道详情界面
        showChannelDetail.value = true
    }
}
