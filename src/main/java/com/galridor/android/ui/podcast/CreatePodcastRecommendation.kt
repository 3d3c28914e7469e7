/*
 * Sends a create-podcast request through the shared API service, authenticated with the user's
 * token.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.CreatePodcastRequest
import com.galridor.android.data.api.CreatePodcastResponse
import retrofit2.Response

suspend fun createPodcastRecommendation(
    token: String,
    createRequest: CreatePodcastRequest
): Response<CreatePodcastResponse> {
    // The raw Retrofit response is returned unchecked, so the caller must check isSuccessful and
    // the body.
    return ApiConfig.podcastApiService.createPodcastRecommendation("Token $token", createRequest)
}
