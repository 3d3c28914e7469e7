package com.galridor.android.data.api

/**
 * YouTube Search Result - 视频搜索结果
 */
data class YouTubeSearchResult(
    val id: String,
    val title: String,
    val description: String,
    val channelTitle: String,
    val channelId: String,
    val publishedAt: String,
    val thumbnailUrl: String,
    val duration: String,
    val viewCount: String,
    val videoUrl: String
)
