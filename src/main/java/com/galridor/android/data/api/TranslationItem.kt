package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 翻译项数据模型
 */
data class TranslationItem(
    @SerializedName("index")
    val index: Int,
    @SerializedName("subtitle_id")
    val subtitleId: Int,
    @SerializedName("text")
    val text: String,
    @SerializedName("cached")
    val cached: Boolean
)
