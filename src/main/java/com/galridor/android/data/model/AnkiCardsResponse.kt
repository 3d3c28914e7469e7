package com.galridor.android.data.model

/**
 * Anki解析对象列表响应
 */
data class AnkiCardsResponse(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: List<AnkiCard>
)
