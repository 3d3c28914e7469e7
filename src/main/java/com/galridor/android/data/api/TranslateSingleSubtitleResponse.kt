package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 单句字幕翻译响应
 */
data class TranslateSingleSubtitleResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("translation")
    val translation: String?,

    @SerializedName("error")
    val error: String?,

    @SerializedName("message")
    val message: String?
)
