package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 单句字幕翻译请求
 */
data class TranslateSingleSubtitleRequest(
    @SerializedName("subtitle_id")
    val subtitleId: Int,

    @SerializedName("target_language")
    val targetLanguage: String = "中文"
)
