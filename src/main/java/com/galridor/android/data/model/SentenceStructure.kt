package com.galridor.android.data.model

/**
 * 句子分析模型
 */
data class SentenceStructure(
    val text: String,
    val type: String,
    val explanation: String
)
