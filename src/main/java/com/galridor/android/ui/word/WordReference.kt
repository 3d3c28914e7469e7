package com.galridor.android.ui.word

/**
 * 单词参考数据
 */
data class WordReference(
    val id: Int,
    val highlightedContext: String,
    val videoTitle: String,
    val videoUrl: String,
    val platform: String,
    val createdAt: String,
    val subtitleTranslation: String? = null,  // 字幕译文
    val startTime: Double = 0.0,  // 视频开始时间
    val thumbnailUrl: String? = null
)
