package com.galridor.android.services

/** 转录片段 */
data class TranscriptionSegment(
    val text: String,
    val startTime: Double,
    val endTime: Double
)
