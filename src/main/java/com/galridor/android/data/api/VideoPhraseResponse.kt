package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 视频词组响应
 */
data class VideoPhraseResponse(
    @SerializedName("phrases")
    val phrases: List<VideoPhrase>,
    @SerializedName("total_count")
    val totalCount: Int
)
