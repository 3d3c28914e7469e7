/*
 * Requests the user's podcast subscriptions, sending the token with a "Token " prefix, and returns
 * the Retrofit response for the caller to check.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastSubscriptionsResponse
import retrofit2.Response

suspend fun subscriptionsResponse(token: String): Response<PodcastSubscriptionsResponse> {
    return ApiConfig.podcastApiService.getUserSubscriptions("Token $token")
}
