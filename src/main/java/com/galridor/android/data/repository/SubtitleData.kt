package com.galridor.android.data.repository

import com.google.gson.annotations.SerializedName

/**
 * 字幕数据
 */
data class SubtitleData(
    @SerializedName("text")
    val text: String,

    @SerializedName("start_time")
    val startTime: Double,

    @SerializedName("end_time")
    val endTime: Double
)
