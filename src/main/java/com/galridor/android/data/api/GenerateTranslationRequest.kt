/*
 * Request body naming a video by its string "video_id".
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class GenerateTranslationRequest(
    @SerializedName("video_id")
    val videoId: String
)
