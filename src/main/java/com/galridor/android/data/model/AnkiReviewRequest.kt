package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 评分请求体（JSON）
 *
 * 注意事项：
 * - card_id: 解析对象ID（必需）
 * - rating: 评分 1-4（必需）
 *   - 1 = Again (忘记)
 *   - 2 = Hard (模糊)
 *   - 3 = Good (记住)
 *   - 4 = Easy (简单)
 * - predicted_due: 校验值（可选）
 */
data class AnkiReviewRequest(
    @SerializedName("card_id")
    val cardId: Int,

    val rating: Int,

    @SerializedName("predicted_due")
    val predictedDue: String?
)
