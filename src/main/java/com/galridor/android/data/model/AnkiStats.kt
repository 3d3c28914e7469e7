/*
 * Holds card counts and review statistics decoded by Gson, including a nested per-type breakdown
 * and a seven-day review list. Two progress ratios are worked out from the counts each time they
 * are read. They are not stored, so they always match the current field values.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class AnkiStats(
    @SerializedName("total_cards") val totalCards: Int,
    @SerializedName("new_cards") val newCards: Int,
    @SerializedName("learning_cards") val learningCards: Int,
    @SerializedName("review_cards") val reviewCards: Int,
    @SerializedName("due_today") val dueToday: Int,
    @SerializedName("new_cards_due_today") val newCardsDueToday: Int,
    @SerializedName("review_cards_due_today") val reviewCardsDueToday: Int,
    @SerializedName("reviewed_today") val reviewedToday: Int,
    @SerializedName("new_today") val newToday: Int,
    val accuracy: Double,
    @SerializedName("average_interval") val averageInterval: Double,
    @SerializedName("reviews_last_7_days") val reviewsLast7Days: List<DailyReview>,
    @SerializedName("card_type_distribution") val cardTypeDistribution: CardTypeDistribution?
) {
    /**
     * Counts of cards per kind; the whole breakdown is nullable and may be absent.
     */
    data class CardTypeDistribution(
        val word: Int,
        val phrase: Int,
        val sentence: Int
    )

    // Share of all cards that have reached the review state.
    val overallProgress: Double
        get() {
            // An empty deck reports 0.0 instead of dividing by zero.
            if (totalCards == 0) return 0.0
            // For example, 30 review cards out of 120 total gives 0.25; new and learning cards
            // count as not yet progressed.
            return reviewCards.toDouble() / totalCards.toDouble()
        }

    // Share of today's due cards already reviewed; complete when nothing is due.
    val todayProgress: Double
        get() {
            // With nothing due, the day counts as finished and reports 1.0.
            if (dueToday == 0) return 1.0
            // For example, 15 reviewed out of 20 due gives 0.75; no cap is applied, so reviewing
            // more than is due yields a value above 1.0.
            return reviewedToday.toDouble() / dueToday.toDouble()
        }
}
