package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * 视频词组数据模型
 */
data class VideoPhrase(
    @SerializedName("id")
    val id: Int,
    @SerializedName("original_phrase")
    val originalPhrase: String,
    @SerializedName("phrase_text")
    val phraseText: String,
    @SerializedName("phrase_type")
    val phraseType: String,
    @SerializedName("difficulty")
    val difficulty: String,
    @SerializedName("chinese_meaning")
    val chineseMeaning: String? = null,
    @SerializedName("sentence")
    val sentence: String? = null,
    @SerializedName("example_sentence")
    val exampleSentence: String? = null
)
