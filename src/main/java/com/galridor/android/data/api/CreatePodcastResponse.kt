/*
 * Wraps a result as a success flag with nullable data and a nullable error message.
 */
package com.galridor.android.data.api

data class CreatePodcastResponse(
    val success: Boolean,
    val data: PodcastData?,
    val error: String?
)
