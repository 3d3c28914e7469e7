/*
 * Holds one phrase record parsed from JSON, annotated for both Gson and kotlinx.serialization so
 * either library maps the snake_case keys onto the camelCase properties.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Phrase(
    @SerializedName("id") val id: Int,
    @SerializedName("text") val text: String,
    @SerializedName("meaning") val meaning: String? = null,
    @SerializedName("example") val example: String? = null,
    @SerializedName("phrase_type") @SerialName("phrase_type") val phraseType: String? = null,
    @SerializedName("difficulty") val difficulty: String? = null,
    @SerializedName("is_favorite") @SerialName("is_favorite") val isFavorite: Boolean = false,
    @SerializedName("created_at") @SerialName("created_at") val createdAt: String? = null,
    @SerializedName("video_count") @SerialName("video_count") val videoCount: Int = 0
)
