/*
 * Holds a Gson-mapped reply to a Bilibili video check: whether the video exists, plus an id and
 * message that may be null.
 */
package com.galridor.android.data.repository

import com.google.gson.annotations.SerializedName

data class CheckBilibiliVideoResponse(
    @SerializedName("video_exists")
    val videoExists: Boolean,
    @SerializedName("video_id")
    val videoId: Int?,
    @SerializedName("message")
    val message: String?
)
