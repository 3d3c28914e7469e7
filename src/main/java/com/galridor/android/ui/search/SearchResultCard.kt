/*
 * Maps one YouTube search result onto the shared VideoThumbnailRow. The first detail line is the
 * channel title; the second joins the view count and publish time.
 */
package com.galridor.android.ui.search

import androidx.compose.runtime.Composable
import com.galridor.android.data.api.YouTubeSearchResult
import com.galridor.android.ui.components.VideoThumbnailRow

/**
 * 搜索结果卡片
 */
@Composable
fun SearchResultCard(video: YouTubeSearchResult, onClick: () -> Unit) {
    VideoThumbnailRow(
        thumbnailUrl = video.thumbnailUrl,
        duration = video.duration,
        title = video.title,
        details = listOf(video.channelTitle, "${video.viewCount} 次观看 · ${video.publishedAt}"),
        onClick = onClick
    )
}
