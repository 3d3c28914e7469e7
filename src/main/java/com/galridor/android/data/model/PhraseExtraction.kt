/*
 * Gson maps each snake_case JSON key to its camelCase property. The "video" key is parsed into a
 * nested PhraseVideoInfo, alongside the flat videoId and videoTitle fields.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * startTime and endTime are Doubles, so fractional timestamps are kept.
 */
data class PhraseExtraction(
    @SerializedName("id") val id: Int,
    @SerializedName("video_id") val videoId: Int,
    @SerializedName("video_title") val videoTitle: String,
    @SerializedName("original_phrase") val originalPhrase: String,
    @SerializedName("sentence") val sentence: String,
    @SerializedName("start_time") val startTime: Double,
    @SerializedName("end_time") val endTime: Double,
    @SerializedName("platform") val platform: String,
    @SerializedName("video") val video: PhraseVideoInfo,
    @SerializedName("created_at") val createdAt: String
)
