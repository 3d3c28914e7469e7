/*
 * Holds one user's spaced-repetition settings, decoded by Gson, whose SerializedName annotations
 * map snake_case JSON keys onto these properties. Daily limits for new and review cards are stored
 * separately for word, phrase and sentence cards. The record also carries the retention target,
 * interval cap, learn-ahead limit and notification options.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only id has no SerializedName, so it maps from a JSON key spelled exactly "id". The notification
 * time and both timestamps are nullable, so they may be null or missing in the payload.
 */
data class AnkiSettings(
    val id: Int,
    @SerializedName("request_retention") val requestRetention: Double,
    @SerializedName("maximum_interval") val maximumInterval: Int,
    @SerializedName("word_new_cards_per_day") val wordNewCardsPerDay: Int,
    @SerializedName("phrase_new_cards_per_day") val phraseNewCardsPerDay: Int,
    @SerializedName("sentence_new_cards_per_day") val sentenceNewCardsPerDay: Int,
    @SerializedName("word_review_cards_per_day") val wordReviewCardsPerDay: Int,
    @SerializedName("phrase_review_cards_per_day") val phraseReviewCardsPerDay: Int,
    @SerializedName("sentence_review_cards_per_day") val sentenceReviewCardsPerDay: Int,
    @SerializedName("learn_ahead_limit") val learnAheadLimit: Int,
    @SerializedName("enable_notifications") val enableNotifications: Boolean,
    @SerializedName("notification_time") val notificationTime: String?,
    @SerializedName("created_at") val createdAt: Date?,
    @SerializedName("updated_at") val updatedAt: Date?
)
