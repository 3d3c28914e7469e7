/*
 * Opens the video detail dialog for a card by filling five caller-owned Compose states and then
 * setting the show flag. An all-digit id is resolved first on the IO dispatcher: the access token
 * is read, the video detail is fetched, and an id is derived from the returned url and platform.
 * The states are then written on the main dispatcher. Any other id is written at once, and
 * failures only log and leave the dialog closed.
 */
package com.galridor.android.ui.anki

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.data.api.VideoApiService
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OpenCardVideoAction(
    private val coroutineScope: CoroutineScope,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val apiService: VideoApiService,
    private val selectedVideoIdState: MutableState<String?>,
    private val selectedVideoTitleState: MutableState<String?>,
    private val selectedPlatformState: MutableState<String?>,
    private val selectedStartTimeState: MutableState<Double?>,
    private val showVideoDetailState: MutableState<Boolean>
) : (String, String, String, Double) -> Unit {

    override fun invoke(
        videoId: String,
        videoTitle: String,
        platform: String,
        startTime: Double
    ) {
        // A purely numeric id is a database id; the real video id must be fetched from the API
        if (videoId.matches(Regex("\\d+"))) {
            Log.d("AnkiReviewScreen", "🔍 检测到数据库ID: $videoId，通过API获取视频信息")
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    // With no stored token, the coroutine ends silently and no state changes.
                    val accessToken = userPreferencesRepository.getAccessToken() ?: return@launch
                    val response = apiService.getVideoDetail("Token $accessToken", videoId)
                    if (response.isSuccessful && response.body() != null) {
                        val video = response.body()!!
                        Log.d(
                            "AnkiReviewScreen",
                            "✅ 获取视频信息成功: ${video.title}, url=${video.url}"
                        )
                        // On this path the title and platform come from the response; the caller's
                        // videoTitle and platform are ignored, and only startTime is kept.
                        val actualVideoId = extractVideoIdFromUrl(video.url, video.platform)
                        withContext(Dispatchers.Main) {
                            selectedVideoIdState.value = actualVideoId
                            selectedVideoTitleState.value = video.title
                            selectedPlatformState.value = video.platform
                            selectedStartTimeState.value = startTime
                            // The show flag is set after the four selection fields, so they are
                            // already filled when it turns true.
                            showVideoDetailState.value = true
                        }
                    } else {
                        Log.e("AnkiReviewScreen", "❌ 获取视频信息失败: ${response.code()}")
                    }
                } catch (e: Exception) {
                    Log.e("AnkiReviewScreen", "❌ 获取视频信息异常: ${e.message}", e)
                }
            }
        } else {
            Log.d("AnkiReviewScreen", "🎬 打开视频Dialog: videoId=$videoId")
            selectedVideoIdState.value = videoId
            selectedVideoTitleState.value = videoTitle
            selectedPlatformState.value = platform
            selectedStartTimeState.value = startTime
            showVideoDetailState.value = true
        }
    }
}
