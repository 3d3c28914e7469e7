/*
 * Wraps the sentence endpoints of a remote API in suspend calls that return a Kotlin Result
 * instead of throwing. Each public method switches to the IO dispatcher and reads the stored
 * access token from UserPreferencesRepository. When that token is null or empty, the method fails
 * before any network call. Otherwise it sends the token as "Token <value>" to SentenceApiService.
 * A non-2xx Response becomes a failure carrying the HTTP code and message, and any thrown
 * exception also becomes a failure.
 */
package com.galridor.android.data.repository

import android.util.Log
import com.galridor.android.data.api.AddSentenceRequest
import com.galridor.android.data.api.AddSentenceResponse
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.SentenceApiService
import com.galridor.android.data.model.Sentence
import com.galridor.android.data.model.SentenceListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * 句子仓库
 */
class SentenceRepository(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    /**
     * Read once from ApiConfig when the repository is constructed, and all three methods reuse
     * this reference.
     */
    private val apiService = ApiConfig.sentenceApiService

    /**
     * 获取用户的所有句子
     */
    suspend fun getUserSentences(): Result<List<Sentence>> = withContext(Dispatchers.IO) {
        try {
            // The token is read again on every call, so a login or logout between calls takes
            // effect on the next request.
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            // For a stored token abc123, the header sent is "Token abc123".
            val authToken = "Token $accessToken"
            val response = apiService.getUserSentences(authToken)

            if (response.isSuccessful) {
                // A successful response with no body, or a null result list, still succeeds with
                // an empty list, which callers cannot tell apart from a user who has no sentences.
                val sentences = response.body()?.results ?: emptyList()
                Log.d("SentenceRepository", "获取句子成功: ${sentences.size}个")
                Result.success(sentences)
            } else {
                val errorMsg = "获取句子失败: ${response.code()} ${response.message()}"
                Log.e("SentenceRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network and parsing exceptions end here, and the caller receives the original
            // exception inside the failure.
            Log.e("SentenceRepository", "获取句子异常", e)
            Result.failure(e)
        }
    }

    /**
     * 删除句子
     */
    suspend fun deleteSentence(sentenceId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            val authToken = "Token $accessToken"
            val response = apiService.deleteSentence(authToken, sentenceId)

            // Deletion checks only the status code, and any response body is ignored.
            if (response.isSuccessful) {
                Log.d("SentenceRepository", "删除句子成功: $sentenceId")
                Result.success(Unit)
            } else {
                val errorMsg = "删除句子失败: ${response.code()} ${response.message()}"
                Log.e("SentenceRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("SentenceRepository", "删除句子异常", e)
            Result.failure(e)
        }
    }

    /**
     * 添加句子
     */
    suspend fun addSentence(text: String, translation: String, subtitleId: Int): Result<AddSentenceResponse> = withContext(Dispatchers.IO) {
        try {
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            val authToken = "Token $accessToken"
            val request = AddSentenceRequest(
                text = text,
                translation = translation,
                subtitleId = subtitleId
            )
            val response = apiService.addSentence(authToken, request)

            if (response.isSuccessful) {
                val result = response.body()
                // Unlike the list call, a 2xx reply with an empty body counts as a failure here,
                // so a success always carries the returned message and sentence ID.
                if (result != null) {
                    Log.d("SentenceRepository", "添加句子成功: ${result.message}, ID: ${result.sentenceId}")
                    Result.success(result)
                } else {
                    val errorMsg = "添加句子失败: 响应为空"
                    Log.e("SentenceRepository", errorMsg)
                    Result.failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = "添加句子失败: ${response.code()} ${response.message()}"
                Log.e("SentenceRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("SentenceRepository", "添加句子异常", e)
            Result.failure(e)
        }
    }
}
