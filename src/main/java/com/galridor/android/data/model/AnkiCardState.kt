/*
 * Maps the integer card state codes 0 to 3 to fixed display labels and color names. fromValue does
 * the reverse lookup and returns NEW for any code outside that range.
 */
package com.galridor.android.data.model

enum class AnkiCardState(val value: Int) {
    NEW(0),
    LEARNING(1),
    REVIEW(2),
    RELEARNING(3);

    val displayName: String
        get() = when (this) {
            NEW -> "New"
            LEARNING -> "Learning"
            REVIEW -> "Review"
            RELEARNING -> "Relearning"
        }

    val color: String
        get() = when (this) {
            NEW -> "blue"
            LEARNING -> "orange"
            REVIEW -> "green"
            RELEARNING -> "red"
        }

    companion object {
        fun fromValue(value: Int): AnkiCardState =
            entries.firstOrNull { it.value == value } ?: NEW
    }
}
