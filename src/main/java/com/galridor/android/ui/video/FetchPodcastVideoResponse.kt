/*
 * Calls checkPodcastVideo with the token prefixed by "Token ", the audio URL and the episode UUID.
 * It returns the raw Retrofit Response for the caller to check.
 */
package com.galridor.android.ui.video

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.CheckPodcastVideoResponse

import retrofit2.Response

internal suspend fun fetchPodcastVideoResponse(token: String, podcastAudioUrl: String, episodeUuid: String): Response<CheckPodcastVideoResponse> {
    return ApiConfig.videoApiService.checkPodcastVideo("Token $token", podcastAudioUrl, episodeUuid)
}
