/*
 * Identifies one video by id, URL and title; Gson writes the camelCase properties under snake_case
 * keys.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * Unless a caller overrides them, mode is sent as deepgram and force_regenerate as true.
 */
data class DejaSubtitleRequest(
    @SerializedName("video_id")
    val videoId: String,

    @SerializedName("video_url")
    val videoUrl: String,

    @SerializedName("video_title")
    val videoTitle: String,

    @SerializedName("mode")
    val mode: String = "deepgram",

    @SerializedName("force_regenerate")
    val forceRegenerate: Boolean = true
)
