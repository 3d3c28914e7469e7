/*
 * Holds one spaced-repetition card that Gson fills from snake_case JSON, plus computed views for
 * display. Each getter recomputes from the stored fields, and isDue also reads the clock, so
 * nothing derived is cached.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.min

data class AnkiCard(
    val id: Int,
    @SerializedName("user_word") val userWord: Int?,
    @SerializedName("content_text") val contentText: String?,
    @SerializedName("word_text") val wordText: String,
    @SerializedName("word_translation") val wordTranslation: String?,
    @SerializedName("word_phonetic") val wordPhonetic: String?,
    @SerializedName("word_uk_phonetic") val wordUkPhonetic: String?,
    @SerializedName("word_us_phonetic") val wordUsPhonetic: String?,
    val due: Date,
    val stability: Double?,
    val difficulty: Double?,
    @SerializedName("elapsed_days") val elapsedDays: Int,
    @SerializedName("scheduled_days") val scheduledDays: Int,
    val reps: Int,
    val lapses: Int,
    val state: Int,
    @SerializedName("last_review") val lastReview: Date?,
    @SerializedName("is_suspended") val isSuspended: Boolean,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("updated_at") val updatedAt: Date?,
    @SerializedName("references") val exampleSentences: List<ExampleSentence>?,
    @SerializedName("phrase_sentence") val phraseSentence: PhraseSentence?,
    @SerializedName("video_id") val videoId: Int?,
    @SerializedName("start_time") val startTime: Double?,
    @SerializedName("end_time") val endTime: Double?
) {
    /**
     * A state code with no matching entry falls back to NEW through fromValue.
     */
    val stateEnum: AnkiCardState
        get() = AnkiCardState.fromValue(state)

    /**
     * Compares against a fresh Date on every read, so the answer can change while the object
     * lives; a card due exactly now counts as due.
     */
    val isDue: Boolean
        get() = due <= Date()

    val progressPercentage: Double
        get() {
            val days = scheduledDays
            // Avoids dividing by zero; a card with no scheduled days reads as 0%.
            if (days == 0) return 0.0
            // Capped at 100: 15 elapsed of 10 scheduled days gives 150, reported as 100.
            return min(elapsedDays.toDouble() / days.toDouble() * 100.0, 100.0)
        }

    val difficultyLevel: String
        get() {
            val diff = difficulty
            // With no difficulty, a card with no reps reads New and any other reads Medium;
            // otherwise 2.5 is Easy, 5 is Medium and 7 or more is Hard.
            return if (diff == null) {
                if (reps == 0) "New" else "Medium"
            } else if (diff < 3) "Easy" else if (diff < 7) "Medium" else "Hard"
        }
}
