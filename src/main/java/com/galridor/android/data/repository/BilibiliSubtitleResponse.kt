/*
 * Holds a Bilibili subtitle reply that Gson builds from JSON keys: a message, plus a video id,
 * video info and subtitles that may be null.
 */
package com.galridor.android.data.repository

import com.google.gson.annotations.SerializedName

data class BilibiliSubtitleResponse(
    @SerializedName("video_id")
    val videoId: Int? = null,
    @SerializedName("message")
    val message: String,
    @SerializedName("video_info")
    val videoInfo: VideoInfo? = null,
    @SerializedName("subtitles")
    val subtitles: List<SubtitleData>? = null
)
