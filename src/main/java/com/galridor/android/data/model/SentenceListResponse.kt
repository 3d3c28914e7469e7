package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 句子列表响应
 */
data class SentenceListResponse(
    @SerializedName("results")
    val results: List<Sentence>,

    @SerializedName("count")
    val count: Int? = null
)
