package com.galridor.android.data.repository

import com.google.gson.annotations.SerializedName

/**
 * 视频信息
 */
data class VideoInfo(
    @SerializedName("video_id")
    val videoId: Int
)
