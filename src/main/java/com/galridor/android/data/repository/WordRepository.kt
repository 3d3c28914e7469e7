/*
 * Loads the signed-in user's word list and switches a word's favorite flag through WordApiService,
 * reading the access token from UserPreferencesRepository before each request. Both suspend
 * methods run on Dispatchers.IO and fail early when no token is stored. They send the token as
 * "Token <value>" and turn non-2xx responses and caught exceptions into Result.failure values.
 */
package com.galridor.android.data.repository

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.WordApiService
import com.galridor.android.data.model.Word
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 单词数据仓库
 */
class WordRepository(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    /**
     * Resolved once per repository instance from the shared ApiConfig, so both methods use the
     * same service object.
     */
    private val apiService: WordApiService = ApiConfig.wordApiService

    /**
     * 获取用户单词列表
     */
    suspend fun getUserWords(favoritesOnly: Boolean = false): Result<List<Word>> {
        return withContext(Dispatchers.IO) {
            try {
                val accessToken = userPreferencesRepository.getAccessToken()
                // A null or empty token returns a failure without making any network request.
                if (accessToken.isNullOrEmpty()) {
                    return@withContext Result.failure(Exception("未登录"))
                }

                val response = apiService.getUserWords(
                    token = "Token $accessToken",
                    favoritesOnly = favoritesOnly
                )

                if (response.isSuccessful) {
                    val wordListResponse = response.body()
                    // A successful response with a null body gives an empty list instead of a
                    // failure, so callers cannot tell it apart from a user with no words.
                    val words = wordListResponse?.words ?: emptyList()
                    Log.d("WordRepository", "获取单词成功: ${words.size}个 (总计: ${wordListResponse?.totalWords})")
                    Result.success(words)
                } else {
                    val errorMsg = "获取单词失败: ${response.code()} ${response.message()}"
                    Log.e("WordRepository", errorMsg)
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) {
                Log.e("WordRepository", "获取单词异常", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 切换单词收藏状态
     * @param wordText 单词文本
     * @param currentIsFavorite 当前收藏状态，用于决定使用哪个API
     * @return Result<Boolean> 成功时返回收藏状态（true=收藏，false=取消收藏），失败返回异常
     */
    suspend fun toggleFavorite(wordText: String, currentIsFavorite: Boolean): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val accessToken = userPreferencesRepository.getAccessToken()
                if (accessToken.isNullOrEmpty()) {
                    return@withContext Result.failure(Exception("未登录"))
                }

                // 根据当前状态决定使用哪个API
                val action = if (currentIsFavorite) "remove-favorite" else "add-favorite"
                val response = apiService.toggleFavorite(
                    token = "Token $accessToken",
                    wordText = wordText,
                    action = action
                )

                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    // 响应体为空时返回与当前状态相反的值
                    val isFavorite = apiResponse?.isFavorite ?: !currentIsFavorite
                    Log.d("WordRepository", "切换收藏成功: $wordText -> $isFavorite (action: $action)")
                    Result.success(isFavorite)
                } else {
                    // The message carries the HTTP status code and reason phrase, for example "404
                    // Not Found", for callers that show the error.
                    val errorMsg = "切换收藏失败: ${response.code()} ${response.message()}"
                    Log.e("WordRepository", errorMsg)
                    Result.failure(Exception(errorMsg))
                }

            } catch (e: Exception) {
                Log.e("WordRepository", "切换收藏异常", e)
                Result.failure(e)
            }
        }
    }
}
