/*
 * Fetches subtitles for the checked video, passing the token prefixed with "Token " and the video
 * id as a string.
 */
package com.galridor.android.ui.video

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.CheckPodcastVideoResponse
import com.galridor.android.ui.video.subtitle.Subtitle
import retrofit2.Response

internal suspend fun requestVideoSubtitles(
    token: String,
    result: CheckPodcastVideoResponse
): Response<List<Subtitle>> = ApiConfig.subtitleApiService.getVideoSubtitles(
    "Token $token",
    result.video_id.toString()
)
