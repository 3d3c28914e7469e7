/*
 * Wraps the subtitle-related server calls for a video as suspend functions that run on the IO
 * dispatcher and report their outcome as a Kotlin Result instead of throwing. Every method follows
 * the same path: read the stored access token, fail early with "未登录" if it is null or empty, send
 * it as a "Token <value>" authorization argument to the shared subtitle API service, then map the
 * Retrofit response to success or failure. Some endpoints are judged only by HTTP status, while
 * others also need a success flag in the response body. Any exception thrown along the way is
 * logged and returned as a failure.
 */
package com.galridor.android.data.repository

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.DejaSubtitleRequest
import com.galridor.android.data.api.ExtractPhrasesFromSentenceRequest
import com.galridor.android.data.api.GenerateTranslationRequest
import com.galridor.android.data.api.GrammarAnalysisRequest
import com.galridor.android.data.api.PhraseData
import com.galridor.android.data.api.TranslateSingleSubtitleRequest
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 字幕Repository
 * 负责字幕相关的API调用
 */
class SubtitleRepository(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    /**
     * Shared service instance taken from ApiConfig, used by every method below; the class holds no
     * other state, so calls do not depend on each other's order.
     */
    private val api = ApiConfig.subtitleApiService

    /**
     * 获取视频字幕列表
     * 
     * @param videoId 视频ID
     * @return 字幕列表
     */
    suspend fun getVideoSubtitles(videoId: String): Result<List<Subtitle>> = withContext(Dispatchers.IO) {
        // The whole body sits in try/catch so that network or parsing exceptions come back to the
        // caller as Result.failure rather than propagating.
        try {
            // The token is read on each call rather than cached, so a login or logout between
            // calls takes effect on the next request.
            val token = userPreferencesRepository.getAccessToken()
            // isNullOrEmpty treats both a missing and a blank-length token as logged out, and no
            // request is sent in that case.
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "获取字幕: videoId=$videoId")
            // The server expects the authorization value prefixed with "Token " and a space, not a
            // Bearer scheme; every method below builds it the same way.
            val response = api.getVideoSubtitles("Token $token", videoId)
            
            if (response.isSuccessful) {
                // A 2xx response with no body is treated as a video with zero subtitles, not as an
                // error.
                val subtitles = response.body() ?: emptyList()
                Log.d("SubtitleRepository", "获取字幕成功: ${subtitles.size}条")
                Result.success(subtitles)
            } else {
                // The failure message combines the numeric status and reason phrase, for example
                // "获取字幕失败: 404 Not Found".
                val error = "获取字幕失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "获取字幕异常", e)
            Result.failure(e)
        }
    }

    /**
     * 生成翻译
     * 
     * @param videoId 视频ID
     * @return 成功或失败
     */
    suspend fun generateTranslation(videoId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "生成翻译: videoId=$videoId")
            // Unlike getVideoSubtitles, the video ID travels in a request body object rather than
            // as a separate argument.
            val request = GenerateTranslationRequest(videoId)
            val response = api.generateTranslation("Token $token", request)
            
            // Only the HTTP status decides the result; any response body is ignored and the caller
            // gets Unit.
            if (response.isSuccessful) {
                Log.d("SubtitleRepository", "生成翻译成功")
                Result.success(Unit)
            } else {
                val error = "生成翻译失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "生成翻译异常", e)
            Result.failure(e)
        }
    }

    /**
     * 提取短语
     * 
     * @param videoId 视频ID
     * @return 成功或失败
     */
    suspend fun extractPhrases(videoId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "提取短语: videoId=$videoId")
            // The video ID is passed directly as an argument with no request body object.
            val response = api.extractPhrases("Token $token", videoId)
            
            if (response.isSuccessful) {
                Log.d("SubtitleRepository", "提取短语成功")
                Result.success(Unit)
            } else {
                val error = "提取短语失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "提取短语异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 收集SupaData字幕
     * 
     * @param videoId 视频ID
     * @param videoUrl 视频URL
     * @param videoTitle 视频标题
     * @return 字幕列表或失败
     */
    suspend fun collectSupaDataSubtitles(
        videoId: String,
        videoUrl: String,
        videoTitle: String
    ): Result<List<Subtitle>> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "收集SupaData字幕: videoId=$videoId")
            
            // Builds the same request type as generateDejaSubtitles; the two methods differ only
            // in the fourth argument ("supadata" here, "deepgram" there) and the fifth boolean
            // (false here, true there).
            val request = DejaSubtitleRequest(
                videoId,
                videoUrl,
                videoTitle,
                "supadata",
                false
            )
            
            // Calls the same endpoint as generateDejaSubtitles, with videoId supplied both as a
            // separate argument and inside the request.
            val response = api.generateDejaSubtitles("Token $token", videoId, request)
            
            if (response.isSuccessful) {
                val data = response.body()
                // A missing body or a body whose subtitles field is null both become an empty
                // list, so a successful call can return zero subtitles.
                val subtitles = data?.subtitles ?: emptyList()
                Log.d("SubtitleRepository", "收集SupaData字幕成功: ${subtitles.size}条")
                Result.success(subtitles)
            } else {
                val error = "收集SupaData字幕失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "收集SupaData字幕异常", e)
            Result.failure(e)
        }
    }

    /**
     * 生成Deja字幕
     * 使用Deepgram方法
     * 
     * @param videoId 视频ID
     * @param videoUrl 视频URL
     * @param videoTitle 视频标题
     * @return 字幕列表或失败
     */
    suspend fun generateDejaSubtitles(
        videoId: String,
        videoUrl: String,
        videoTitle: String
    ): Result<List<Subtitle>> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "生成Deja字幕: videoId=$videoId")
            
            // Differs from collectSupaDataSubtitles only in these two values: the "deepgram"
            // string and a true flag.
            val request = DejaSubtitleRequest(
                videoId,
                videoUrl,
                videoTitle,
                "deepgram",
                true
            )
            
            val response = api.generateDejaSubtitles("Token $token", videoId, request)
            
            if (response.isSuccessful) {
                val data = response.body()
                val subtitles = data?.subtitles ?: emptyList()
                Log.d("SubtitleRepository", "生成Deja字幕成功: ${subtitles.size}条")
                Result.success(subtitles)
            } else {
                val error = "生成Deja字幕失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "生成Deja字幕异常", e)
            Result.failure(e)
        }
    }

    /**
     * 取消Deja字幕生成
     * 
     * @param videoId 视频ID
     * @return 是否取消成功
     */
    suspend fun cancelDejaSubtitleGeneration(videoId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Result<Boolean> only ever carries true on success; a refused cancel is reported as a
        // failure, not as false.
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                Log.e("SubtitleRepository", "❌ 未登录")
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "🛑 取消Deja字幕生成: $videoId")
            // Only the HTTP status is checked; the response body is not read.
            val response = api.cancelSubtitleGeneration("Token $token", videoId)
            
            if (response.isSuccessful) {
                Log.d("SubtitleRepository", "✅ 取消请求成功")
                Result.success(true)
            } else {
                Log.e("SubtitleRepository", "❌ 取消请求失败: ${response.code()}")
                // The failure message is the fixed text "取消失败"; the status code appears only in
                // the log line above.
                Result.failure(Exception("取消失败"))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "取消异常", e)
            Result.failure(e)
        }
    }

    /**
     * 取消B站字幕收集
     * 
     * @param bvId B站BV号
     * @return 是否取消成功
     */
    suspend fun cancelBilibiliSubtitleCollection(bvId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Same structure as cancelDejaSubtitleGeneration, but it is keyed by the BV number rather
        // than by the app's video ID.
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                Log.e("SubtitleRepository", "❌ 未登录")
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "🛑 取消B站字幕收集: $bvId")
            val response = api.cancelBilibiliSubtitleCollection("Token $token", bvId)
            
            if (response.isSuccessful) {
                Log.d("SubtitleRepository", "✅ B站字幕收集取消请求成功")
                Result.success(true)
            } else {
                Log.e("SubtitleRepository", "❌ B站字幕收集取消请求失败: ${response.code()}")
                Result.failure(Exception("取消失败"))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "B站字幕收集取消异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 单句翻译
     * 
     * @param subtitleId 字幕ID
     * @return 翻译结果
     */
    suspend fun translateSingleSubtitle(subtitleId: Int): Result<String> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                Log.e("SubtitleRepository", "❌ 未登录")
                return@withContext Result.failure(Exception("未登录"))
            }

            // IDs of zero or below are rejected before any request is made. For example,
            // subtitleId = 0 returns the failure "无效的字幕ID: 0" without contacting the server.
            if (subtitleId <= 0) {
                Log.e("SubtitleRepository", "❌ 无效的subtitle_id: $subtitleId")
                return@withContext Result.failure(Exception("无效的字幕ID: $subtitleId"))
            }

            Log.d("SubtitleRepository", "🌎 开始翻译字幕 - ID: $subtitleId")
            // The log prints a fixed mask instead of the real token, so the credential does not
            // reach logcat.
            Log.d("SubtitleRepository", "   Token: Token ***")
            
            // The target language is always the literal "中文"; callers cannot choose another.
            val request = TranslateSingleSubtitleRequest(subtitleId, "中文")
            Log.d("SubtitleRepository", "   请求体: subtitle_id=$subtitleId, target_language=中文")
            
            val response = api.translateSingleSubtitle("Token $token", request)
            
            Log.d("SubtitleRepository", "   HTTP状态码: ${response.code()}")
            
            if (response.isSuccessful) {
                val data = response.body()
                // Only the first 50 characters of the translation are logged. With a null body,
                // both fields print as "null".
                Log.d("SubtitleRepository", "   响应体: success=${data?.success}, translation=${data?.translation?.take(50)}...")
                
                // A 2xx response is still a failure unless the body's success flag is exactly
                // true. A null body or a null flag falls to the else branch with the message
                // "翻译失败".
                if (data?.success == true) {
                    // If the server reports success but omits the translation, the caller receives
                    // an empty string rather than a failure.
                    val translation = data.translation ?: ""
                    Log.d("SubtitleRepository", "✅ 单句翻译成功: $translation")
                    Result.success(translation)
                } else {
                    val error = data?.error ?: "翻译失败"
                    Log.e("SubtitleRepository", "❌ 翻译失败: $error")
                    Result.failure(Exception(error))
                }
            } else {
                // For non-2xx responses, the raw error body text is read and included. If there is
                // no error body, string interpolation produces a message such as "HTTP 500: null".
                val errorBody = response.errorBody()?.string()
                Log.e("SubtitleRepository", "❌ HTTP错误 ${response.code()}: $errorBody")
                Result.failure(Exception("HTTP ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "❌ 单句翻译异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 从单句提取短语
     * 
     * @param sentence 句子文本
     * @param subtitleId 字幕ID（可选）
     * @return 提取的短语列表
     */
    suspend fun extractPhrasesFromSentence(sentence: String, subtitleId: Int? = null): Result<List<PhraseData>> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "单句短语提取: sentence=${sentence.take(50)}...")
            
            // subtitleId defaults to null, so a sentence can be analysed without being tied to a
            // stored subtitle.
            val request = ExtractPhrasesFromSentenceRequest(sentence, subtitleId)
            val response = api.extractPhrasesFromSentence("Token $token", request)
            
            // Both conditions must hold. For a non-2xx response, body() is null, so the message
            // falls back to "短语提取失败" and the server's error text is never seen. The server's error
            // field is used only when a 2xx response has success false.
            if (response.isSuccessful && response.body()?.success == true) {
                // A successful response with no phrases list yields an empty list.
                val phrases = response.body()?.phrases ?: emptyList()
                Log.d("SubtitleRepository", "单句短语提取成功: ${phrases.size}个短语")
                Result.success(phrases)
            } else {
                val error = response.body()?.error ?: "短语提取失败"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "单句短语提取异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 分析句子语法
     * 
     * @param sentence 句子文本
     * @param subtitleId 字幕ID（可选）
     * @return 语法分析结果
     */
    suspend fun analyzeGrammar(sentence: String, subtitleId: Int? = null): Result<String> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "语法分析: sentence=${sentence.take(50)}...")
            
            // Same request shape and optional subtitleId as extractPhrasesFromSentence.
            val request = GrammarAnalysisRequest(sentence, subtitleId)
            val response = api.analyzeGrammar("Token $token", request)
            
            // Same two-part check as phrase extraction. A missing analysis text on success becomes
            // an empty string.
            if (response.isSuccessful && response.body()?.success == true) {
                val analysis = response.body()?.analysis ?: ""
                Log.d("SubtitleRepository", "语法分析成功")
                Result.success(analysis)
            } else {
                val error = response.body()?.error ?: "语法分析失败"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "语法分析异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 检查B站视频
     * 
     * @param videoIdentifier 视频标识
     * @return 检查结果
     */
    suspend fun checkBilibiliVideo(videoIdentifier: String): Result<CheckBilibiliVideoResponse> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "检查B站视频: $videoIdentifier")
            val response = api.checkBilibiliVideo("Token $token", videoIdentifier)
            
            // A 2xx response with an empty body is treated as a failure here. That makes the
            // non-null assertion on the next line hold.
            if (response.isSuccessful && response.body() != null) {
                Log.d("SubtitleRepository", "检查B站视频成功")
                Result.success(response.body()!!)
            } else {
                val error = "检查B站视频失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "检查B站视频异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 收集B站字幕
     * 
     * @param bvId B站视频ID（BV号）
     * @param videoUrl B站视频URL
     * @param videoTitle 视频标题
     * @return 收集结果
     */
    suspend fun collectBilibiliSubtitles(
        bvId: String,
        videoUrl: String,
        videoTitle: String
    ): Result<BilibiliSubtitleResponse> = withContext(Dispatchers.IO) {
        try {
            val token = userPreferencesRepository.getAccessToken()
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("未登录"))
            }

            Log.d("SubtitleRepository", "收集B站字幕: bvId=$bvId, url=$videoUrl")
            // The request is sent as a plain string map rather than a typed request class. The
            // keys are snake_case as the server expects them, and the language is always "auto".
            val requestData = mapOf(
                "bv_id" to bvId,
                "video_url" to videoUrl,
                "video_title" to videoTitle,
                "language" to "auto"
            )
            
            val response = api.collectBilibiliSubtitles("Token $token", requestData)
            
            // As in checkBilibiliVideo, success needs both a 2xx status and a non-null body, so
            // the assertion on the next line cannot fail.
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!
                Log.d("SubtitleRepository", "✅ 收集B站字幕成功")
                // Logs the whole response object as well as selected fields. What this prints
                // depends on the toString of the response type.
                Log.d("SubtitleRepository", "   完整响应: $data")
                Log.d("SubtitleRepository", "   video_id: ${data.videoId}")
                Log.d("SubtitleRepository", "   message: ${data.message}")
                // The full response is returned to the caller, which can use its videoId for later
                // calls.
                Result.success(data)
            } else {
                val error = "收集B站字幕失败: ${response.code()} ${response.message()}"
                Log.e("SubtitleRepository", error)
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e("SubtitleRepository", "收集B站字幕异常", e)
            Result.failure(e)
        }
    }
}
