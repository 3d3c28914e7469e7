package com.galridor.android.data.model

/**
 * 今日卡片响应
 */
data class TodayCardsResponse(
    val success: Boolean,
    val count: Int,
    val cards: List<AnkiCard>
)
