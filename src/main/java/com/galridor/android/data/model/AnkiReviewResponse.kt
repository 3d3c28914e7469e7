/*
 * Holds the server's reply to a rating: the updated card, its next review date, and an optional
 * preview of the next interval for each rating, which may be null.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 评分结果响应
 */
data class AnkiReviewResponse(
    val success: Boolean,
    val message: String,
    val card: AnkiCard,

    @SerializedName("next_review")
    val nextReview: Date,

    @SerializedName("next_states")
    val nextStates: NextStatesData?
) {
    /**
     * 4个评分选项的下次间隔信息
     */
    data class NextStatesData(
        val again: StateInfo,
        val hard: StateInfo,
        val good: StateInfo,
        val easy: StateInfo
    ) {
        /**
         * Days and minutes arrive as separate fields, and due stays a raw string.
         */
        data class StateInfo(
            val days: Int,
            val minutes: Int,
            val due: String
        )
    }
}
