/*
 * Sends a subscription toggle for the podcast with database id dbId, authorizing with the token
 * prefixed by "Token ", and returns the raw Retrofit response.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.ToggleSubscriptionResponse

import retrofit2.Response

internal suspend fun togglePodcastSubscriptionResponse(
    token: String,
    dbId: String
): Response<ToggleSubscriptionResponse> = ApiConfig.podcastApiService.togglePodcastSubscription(
    "Token $token",
    mapOf("podcast_id" to dbId)
)
