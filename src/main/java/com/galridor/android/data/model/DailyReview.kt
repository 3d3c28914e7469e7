/*
 * Tallies one day's reviews by answer grade and derives a success percentage.
 */
package com.galridor.android.data.model

data class DailyReview(
    val date: String,
    val total: Int,
    val again: Int,
    val hard: Int,
    val good: Int,
    val easy: Int
) {
    val successRate: Double
        get() {
            // Avoids dividing by zero; e.g. good 3, easy 5, total 10 gives 80.0.
            if (total == 0) return 0.0
            val successful = good + easy
            return (successful.toDouble() / total.toDouble()) * 100.0
        }
}
