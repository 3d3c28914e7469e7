/*
 * Toggles one podcast's subscription, sending the prefixed token and a one-entry map whose
 * podcast_id key holds the podcast's id.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastRecommendation
import kotlin.collections.mapOf

suspend fun toggleSubscription(token: String, podcast: PodcastRecommendation) =
    ApiConfig.podcastApiService.togglePodcastSubscription("Token $token", mapOf("podcast_id" to podcast.id))
