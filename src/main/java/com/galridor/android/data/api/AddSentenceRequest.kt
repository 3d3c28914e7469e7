package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 添加短语到句库请求
 */
data class AddSentenceRequest(
    @SerializedName("text")
    val text: String,

    @SerializedName("translation")
    val translation: String,

    @SerializedName("subtitle_id")
    val subtitleId: Int
)
