package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 添加短语到句库响应
 */
data class AddSentenceResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("sentence_id")
    val sentenceId: Int
)
