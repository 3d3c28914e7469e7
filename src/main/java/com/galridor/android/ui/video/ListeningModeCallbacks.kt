/*
 * Sends a single subtitle to the backend on behalf of listening mode, to translate it, pull
 * phrases from it or save a user-selected span of it as a custom phrase. Each suspend helper is
 * stateless and runs the same path: a local check where there is one, then onStart, then the
 * access token from UserPreferencesRepository, a request sent with a "Token <token>" header, and
 * finally onSuccess or onError. HTTP failures, server-reported failures, empty results and thrown
 * exceptions all end in onError with a message string.
 */
package com.galridor.android.ui.video

import android.util.Log
import com.galridor.android.data.api.AddCustomPhraseRequest
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.ExtractPhrasesFromSentenceRequest
import com.galridor.android.data.api.TranslateSingleSubtitleRequest
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.flow.first

/**
 * 听力模式回调处理工具
 */
object ListeningModeCallbacks {

    /**
     * 处理单句翻译回调 - 调用后端API翻译单条字幕
     */
    suspend fun translateSubtitle(
        subtitle: Subtitle,
        userPreferencesRepository: UserPreferencesRepository,
        onStart: () -> Unit,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // 检查是否已有翻译
        if (!subtitle.translation.isNullOrEmpty()) {
            // When a translation already exists, no callback fires at all, so the caller must show
            // the existing text itself.
            Log.d("ListeningMode", "⚠️ 字幕已有翻译，跳过")
            return
        }
        
        // onStart runs before the token check, so a "未登录" error can follow it, and callers should
        // clear any loading state in onError.
        onStart()
        
        try {
            val accessToken = userPreferencesRepository.getAccessToken()
            // A missing token fails fast without any network call.
            if (accessToken == null) {
                onError("未登录")
                return
            }

            val request = TranslateSingleSubtitleRequest(
                subtitleId = subtitle.id,
                targetLanguage = "中文"
            )

            val response = ApiConfig.subtitleApiService.translateSingleSubtitle(
                token = "Token $accessToken",
                request = request
            )

            // Failures come in three layers: a non-2xx status gives "HTTP <code>", a 2xx body
            // whose success is not true (a null body included) gives the server's error text, and
            // a successful reply with a blank translation is still an error.
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    if (!body.translation.isNullOrEmpty()) {
                        Log.d("ListeningMode", "✅ 单句翻译成功: ${subtitle.text.take(30)}...")
                        // 调用成功回调
                        onSuccess(body.translation)
                    } else {
                        onError("翻译结果为空")
                    }
                } else {
                    onError(body?.error ?: "翻译失败")
                }
            } else {
                onError("HTTP ${response.code()}")
                Log.e("ListeningMode", "❌ 翻译失败: ${response.code()}, ${response.message()}")
            }
        } catch (e: Exception) {
            // This catches exceptions thrown by the token read or the network call, and falls back
            // to fixed text when the exception has no message.
            onError(e.message ?: "翻译异常")
            Log.e("ListeningMode", "❌ 翻译异常", e)
        }
    }

    /**
     * 处理短语提取回调
     */
    suspend fun extractPhrases(
        subtitle: Subtitle,
        userPreferencesRepository: UserPreferencesRepository,
        onStart: () -> Unit,
        onSuccess: (List<VideoPhrase>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Unlike translateSubtitle, nothing is checked locally first, so every call hits the
        // server again.
        onStart()
        
        try {
            val accessToken = userPreferencesRepository.getAccessToken()
            if (accessToken == null) {
                onError("未登录")
                return
            }

            val request = ExtractPhrasesFromSentenceRequest(
                sentence = subtitle.text,
                subtitleId = subtitle.id
            )

            val response = ApiConfig.subtitleApiService.extractPhrasesFromSentence(
                token = "Token $accessToken",
                request = request
            )

            if (response.isSuccessful) {
                val body = response.body()
                if (body?.success == true) {
                    val phrases = body.phrases
                    if (!phrases.isNullOrEmpty()) {
                        // Each returned item is mapped to a VideoPhrase with a negative temporary
                        // id (index 0 gives -1, index 1 gives -2), so the ids stay unique within
                        // the list. A missing originalPhrase falls back to phraseText, and a
                        // missing type or difficulty falls back to "collocation" or "B1".
                        Log.d("ListeningMode", "✅ 单句短语提取成功: ${phrases.size}个短语")
                        // 提取出的短语使用负数临时 id
                        val phraseList = phrases.mapIndexed { index, phraseData ->
                            VideoPhrase(
                                id = -1 - index,
                                originalPhrase = phraseData.originalPhrase ?: phraseData.phraseText,
                                phraseText = phraseData.phraseText,
                                phraseType = phraseData.phraseType ?: "collocation",
                                difficulty = phraseData.difficulty ?: "B1",
                                chineseMeaning = phraseData.chineseMeaning,
                                sentence = subtitle.text
                            )
                        }
                        onSuccess(phraseList)
                    } else {
                        // A successful reply with no phrases is treated as a failure, using the
                        // server message if one is present.
                        onError(body.message ?: "短语提取失败")
                    }
                } else {
                    onError(body?.message ?: "短语提取失败")
                }
            } else {
                onError("HTTP ${response.code()}")
                Log.e("ListeningMode", "❌ 短语提取失败: ${response.code()}, ${response.message()}")
            }
        } catch (e: Exception) {
            onError(e.message ?: "短语提取异常")
            Log.e("ListeningMode", "❌ 短语提取异常", e)
        }
    }

    /**
     * 处理自定义短语添加回调
     */
    suspend fun addCustomPhrase(
        selectedText: String,
        subtitle: Subtitle,
        videoId: Int,
        userPreferencesRepository: UserPreferencesRepository,
        onStart: () -> Unit,
        onSuccess: (VideoPhrase) -> Unit,
        onError: (String) -> Unit
    ) {
        // Words are counted by splitting the trimmed text on whitespace runs: "take  off" gives 2
        // and passes, while "run" or a blank selection gives 1 and is rejected. This rejection
        // comes before onStart is called.
        val wordCount = selectedText.trim().split("\\s+".toRegex()).size
        if (wordCount < 2) {
            onError("请至少选择2个单词")
            return
        }

        onStart()
        
        try {
            val accessToken = userPreferencesRepository.getAccessToken()
            if (accessToken == null) {
                onError("未登录")
                return
            }

            val request = AddCustomPhraseRequest(
                originalPhrase = selectedText,
                sentence = subtitle.text,
                subtitleId = subtitle.id,
                videoId = videoId
            )

            val response = ApiConfig.phraseApiService.addCustomPhrase(
                token = "Token $accessToken",
                request = request
            )

            if (response.isSuccessful) {
                val body = response.body()
                // Success needs both the flag and a non-null phrase; the server's returned phrase
                // is passed on as-is rather than being rebuilt locally.
                if (body?.success == true && body.phrase != null) {
                    Log.d("ListeningMode", "✅ 自定义短语添加成功: $selectedText")
                    onSuccess(body.phrase)
                } else {
                    onError(body?.message ?: "添加失败")
                }
            } else {
                onError("HTTP ${response.code()}")
                Log.e("ListeningMode", "❌ 添加自定义短语失败: ${response.code()}, ${response.message()}")
            }
        } catch (e: Exception) {
            onError(e.message ?: "添加异常")
            Log.e("ListeningMode", "❌ 添加自定义短语异常", e)
        }
    }
}
