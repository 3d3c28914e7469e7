/*
 * Requests podcast recommendations from the shared API service, without any token.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig

suspend fun fetchRecommendations() =
    ApiConfig.podcastApiService.getPodcastRecommendations()
