/*
 * Fetches and deletes the signed-in user's videos over a REST API, reading the access token from
 * UserPreferencesRepository before each call and sending it as "Token <value>". Both suspend
 * methods run on the IO dispatcher and return every outcome as a Result instead of throwing: a
 * missing token, a non-2xx response or an exception.
 */
package com.galridor.android.data.repository

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.VideoApiService
import com.galridor.android.data.model.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 视频仓库
 * 使用 Retrofit 从 REST API 获取视频数据
 */
class VideoRepository(private val userPreferencesRepository: UserPreferencesRepository) {

    private val apiService: VideoApiService = ApiConfig.videoApiService

    /**
     * 获取用户的视频列表
     * @return 视频列表
     */
    suspend fun getVideos(): Result<List<Video>> = withContext(Dispatchers.IO) {
        try {
            // 获取 token
            val token = userPreferencesRepository.getAccessToken()
            // A null or empty token returns failure before any request is made.
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            // 调用 API
            val response = apiService.getVideos("Token $token")

            if (response.isSuccessful) {
                // A successful response with no body gives an empty list, not a failure. The
                // logged count is the server's total and can differ from the number of results
                // returned here.
                val videos = response.body()?.results ?: emptyList()
                Log.d("VideoRepository", "获取视频成功: ${videos.size}个 (总计: ${response.body()?.count})")
                Result.success(videos)
            } else {
                // A non-2xx status becomes a failure carrying the code and message, for example
                // "获取视频失败: 404 Not Found".
                val errorMsg = "获取视频失败: ${response.code()} ${response.message()}"
                Log.e("VideoRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Exceptions thrown by the token lookup or the API call are logged and returned as
            // failure.
            Log.e("VideoRepository", "获取视频异常", e)
            Result.failure(e)
        }
    }

    /**
     * 删除视频
     * @param videoId 视频 ID
     * @return Result<Unit> 成功或失败
     */
    suspend fun deleteVideo(videoId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            val response = apiService.deleteVideo("Token $token", videoId)

            // Any 2xx status counts as deleted. The response body is not read.
            if (response.isSuccessful) {
                Log.d("VideoRepository", "删除视频成功: ID=$videoId")
                Result.success(Unit)
            } else {
                val errorMsg = "删除视频失败: ${response.code()} ${response.message()}"
                Log.e("VideoRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("VideoRepository", "删除视频异常", e)
            Result.failure(e)
        }
    }
}
