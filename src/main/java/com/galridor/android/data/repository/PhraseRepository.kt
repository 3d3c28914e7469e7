/*
 * Wraps three authenticated phrase calls (list, toggle favorite, delete) in suspend functions that
 * run on the IO dispatcher and return a Result instead of throwing. Each call first reads the
 * access token from user preferences and fails with a "not logged in" exception when it is null or
 * empty; otherwise it sends the token as "Token <value>". A non-success HTTP status becomes a
 * failure whose message carries the status code and message text. A thrown exception is logged and
 * returned as a failure.
 */
package com.galridor.android.data.repository

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.PhraseApiService
import com.galridor.android.data.model.Phrase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 短语数据仓库
 * 负责短语数据的获取和管理
 */
class PhraseRepository(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    companion object {
        private const val TAG = "PhraseRepository"
    }

    /**
     * Read once when the repository is built; all three methods share this service.
     */
    private val apiService: PhraseApiService = ApiConfig.phraseApiService

    /**
     * 获取用户的短语列表
     */
    suspend fun getUserPhrases(favoritesOnly: Boolean = false): Result<List<Phrase>> = withContext(Dispatchers.IO) {
        try {
            // The token is read again on every call, so a token saved or cleared between calls
            // affects the next request.
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                // return@withContext leaves the block early, so no request is sent without a
                // token.
                return@withContext Result.failure(Exception("未登录"))
            }

            val response = apiService.getUserPhrases("Token $accessToken", favoritesOnly)

            if (response.isSuccessful) {
                // A success response with a null body gives an empty list, so the caller sees it
                // the same as having no phrases.
                val phrases = response.body()?.phrases ?: emptyList()
                Log.d(TAG, "获取短语成功: ${phrases.size}个")
                Result.success(phrases)
            } else {
                val errorMsg = "获取短语失败: ${response.code()} ${response.message()}"
                Log.e(TAG, errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取短语异常", e)
            Result.failure(e)
        }
    }

    /**
     * 切换短语收藏状态
     */
    suspend fun toggleFavorite(phraseId: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            val response = apiService.toggleFavorite("Token $accessToken", phraseId)

            if (response.isSuccessful) {
                // A null body reads as not favorite; the value is the state the server reports
                // after the toggle and is not computed here.
                val isFavorite = response.body()?.isFavorite ?: false
                Log.d(TAG, "切换短语收藏成功: $phraseId -> $isFavorite")
                Result.success(isFavorite)
            } else {
                val errorMsg = "切换收藏失败: ${response.code()} ${response.message()}"
                Log.e(TAG, errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "切换收藏异常", e)
            Result.failure(e)
        }
    }

    /**
     * 删除短语
     */
    suspend fun deletePhrase(phraseId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val accessToken = userPreferencesRepository.getAccessToken()

            if (accessToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            val response = apiService.deletePhrase("Token $accessToken", phraseId)

            // Only the status code is checked and any body is ignored.
            if (response.isSuccessful) {
                Log.d(TAG, "✅ 删除短语成功: ID=$phraseId")
                Result.success(Unit)
            } else {
                val errorMsg = "删除短语失败: ${response.code()} ${response.message()}"
                Log.e(TAG, errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "删除短语异常", e)
            Result.failure(e)
        }
    }
}
