/*
 * Fetches podcast recommendations through the shared API service, passing no token, and returns
 * the unchecked Retrofit response.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastRecommendationsResponse
import retrofit2.Response

suspend fun recommendationsResponse(): Response<PodcastRecommendationsResponse> {
    return ApiConfig.podcastApiService.getPodcastRecommendations()
}
