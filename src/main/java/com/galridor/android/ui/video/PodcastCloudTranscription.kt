/*
 * Downloads a podcast episode's audio into the app cache, uploads it with episode metadata as a
 * multipart POST to the backend for transcription, and returns subtitles through callbacks.
 * handlePodcastCloudTranscription drives the flow: it calls downloadAudioFile, reads the access
 * token, sends the upload, then maps the reply into Subtitle objects, reloading stored subtitles
 * by the returned database ID when it can. Network and file work run on Dispatchers.IO, while both
 * callbacks are invoked on Dispatchers.Main. The audio cache is keyed by episode UUID, so a
 * repeated call for the same episode reuses the file instead of downloading it again.
 */
package com.galridor.android.ui.video

import android.content.Context
import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Podcast Cloud Transcription Handler
 *
 * 播客云端转录处理器
 * - 下载音频文件到本地缓存
 * - POST 上传所有参数和音频文件到后端进行转录
 */

suspend fun handlePodcastCloudTranscription(
    context: Context,
    episodeUuid: String,
    seriesName: String,
    episodeTitle: String,
    audioUrl: String,
    coverImageUrl: String?,
    onSuccess: (List<Subtitle>, Int?) -> Unit,
    onError: (String) -> Unit
) = withContext(Dispatchers.IO) {
    // Any exception from the download, token lookup, upload or mapping reaches the catch at the
    // end, which reports it through onError.
    try {
        Log.d("PodcastCloud", "🎙️ 开始云端转录")
        Log.d("PodcastCloud", "   - Episode UUID: $episodeUuid")
        Log.d("PodcastCloud", "   - Series: $seriesName")
        Log.d("PodcastCloud", "   - Audio URL: $audioUrl")

        // 1. 下载音频文件到本地缓存
        val audioFile = downloadAudioFile(context, audioUrl, episodeUuid)
        // downloadAudioFile returns null on an HTTP, body or IO failure, so both cases lead to the
        // same error message.
        if (audioFile == null || !audioFile.exists()) {
            withContext(Dispatchers.Main) {
                onError("音频下载失败")
            }
            return@withContext
        }

        Log.d("PodcastCloud", "✅ 音频文件准备完成: ${audioFile.path}")
        // Integer division truncates, so a 900 KB file logs as 0MB.
        Log.d("PodcastCloud", "   文件大小: ${audioFile.length() / 1024 / 1024}MB")

        // 2. 获取 token
        val userPreferencesRepository = UserPreferencesRepository(context)
        val accessToken = userPreferencesRepository.getAccessToken()

        // Without a token the upload is never attempted, but the downloaded audio stays in the
        // cache for a later call.
        if (accessToken == null) {
            withContext(Dispatchers.Main) {
                onError("用户未登录")
            }
            return@withContext
        }

        // 3. POST 上传所有参数和音频文件到后端进行转录
        Log.d("PodcastCloud", "📤 上传音频到后端进行转录...")

        // 创建 multipart 请求
        val audioPart = MultipartBody.Part.createFormData(
            "audio_file",
            audioFile.name,
            audioFile.asRequestBody("audio/mpeg".toMediaTypeOrNull())
        )

        // Each text field becomes its own plain-text part, and language is always sent as "en".
        val episodeUuidBody = episodeUuid.toRequestBody("text/plain".toMediaTypeOrNull())
        val titleBody = episodeTitle.toRequestBody("text/plain".toMediaTypeOrNull())
        val seriesNameBody = seriesName.toRequestBody("text/plain".toMediaTypeOrNull())
        // coverImageBody stays null when no cover URL is given.
        val coverImageBody = coverImageUrl?.toRequestBody("text/plain".toMediaTypeOrNull())
        val languageBody = "en".toRequestBody("text/plain".toMediaTypeOrNull())
        val audioUrlBody = audioUrl.toRequestBody("text/plain".toMediaTypeOrNull())

        val response = ApiConfig.podcastSubtitleApiService.uploadAudioForTranscription(
            token = "Token $accessToken",
            audioFile = audioPart,
            episodeUuid = episodeUuidBody,
            episodeTitle = titleBody,
            seriesName = seriesNameBody,
            coverImageUrl = coverImageBody,
            language = languageBody,
            audioUrl = audioUrlBody
        )

        if (response.isSuccessful) {
            val result = response.body()

            // A 2xx response still counts as a failure unless the body is present, reports success
            // and carries a subtitle list; an empty list passes this check.
            if (result != null && result.isSuccess && result.subtitles != null) {
                Log.d("PodcastCloud", "✅ 成功获取 ${result.subtitles.size} 条播客字幕")
                Log.d("PodcastCloud", "✅ 后端返回的数据库ID: ${result.video_id}")

                // 转换为 Subtitle 列表
                val transcribed = result.subtitles.map { data ->
                    com.galridor.android.ui.video.subtitle.Subtitle(
                        text = data.text,
                        startTime = data.start,
                        endTime = data.end,
                        subtitleType = "deja"
                    )
                }
                // The upload response carries no subtitle ids, so the saved subtitles are loaded
                // again by the database ID; the transcribed list is kept if that fails.
                val subtitles = result.video_id?.let {
                    // For example, a video_id of 42 requests subtitles for "42"; a failed or empty
                    // result falls back to the transcribed list.
                    SubtitleRepository(userPreferencesRepository).getVideoSubtitles(it.toString()).getOrNull()
                }?.takeIf { it.isNotEmpty() } ?: transcribed

                // video_id is the backend's database ID.
                withContext(Dispatchers.Main) {
                    // 返回字幕列表和后端返回的数据库ID
                    onSuccess(subtitles, result.video_id)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // result is null here when the response body was missing, so the message ends
                    // in "未知错误".
                    onError("转录失败: ${result?.status ?: "未知错误"}")
                }
            }
        } else {
            // The error body is read only for logging; the message passed to onError uses the HTTP
            // reason phrase instead.
            val errorBody = response.errorBody()?.string()
            Log.e("PodcastCloud", "❌ 转录失败: HTTP ${response.code()}")
            Log.e("PodcastCloud", "错误内容: $errorBody")

            withContext(Dispatchers.Main) {
                onError("转录失败: ${response.message()}")
            }
        }
    } catch (e: Exception) {
        Log.e("PodcastCloud", "❌ 云端转录异常: ${e.message}", e)
        withContext(Dispatchers.Main) {
            onError("转录失败: ${e.message}")
        }
    }
}

/**
 * 下载音频文件到本地缓存
 */
private suspend fun downloadAudioFile(
    context: Context,
    audioUrl: String,
    episodeUuid: String
): File? = withContext(Dispatchers.IO) {
    try {
        val cacheDir = File(context.cacheDir, "podcast_audio")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // Any file already at this path is treated as a complete download, which is why a partial
        // file is deleted when copying fails.
        val audioFile = File(cacheDir, "$episodeUuid.mp3")

        // 如果文件已存在，直接返回
        if (audioFile.exists()) {
            Log.d("PodcastCloud", "✅ 发现本地缓存: ${audioFile.path}")
            return@withContext audioFile
        }

        Log.d("PodcastCloud", "📥 开始下载音频文件...")

        // 使用 OkHttpClient 下载文件
        val client = okhttp3.OkHttpClient.Builder()
            .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .build()

        val request = okhttp3.Request.Builder()
            .url(audioUrl)
            .build()

        // execute() blocks until the response headers arrive, which is why this function runs on
        // Dispatchers.IO.
        val response = client.newCall(request).execute()

        if (!response.isSuccessful) {
            Log.e("PodcastCloud", "❌ 音频下载失败: HTTP ${response.code}")
            response.close()
            return@withContext null
        }

        val responseBody = response.body
        if (responseBody == null) {
            return@withContext null
        }

        // 保存到本地文件
        try {
            // The body is streamed straight into the file, so the whole episode is never held in
            // memory.
            audioFile.outputStream().use { output ->
                responseBody.byteStream().use { input ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            // 删除未下载完的文件，避免下次被当作本地缓存
            audioFile.delete()
            // Rethrowing sends the error to the outer catch, which logs it and returns null.
            throw e
        }

        Log.d("PodcastCloud", "✅ 音频下载完成: ${audioFile.length() / 1024 / 1024}MB")
        audioFile
    } catch (e: Exception) {
        Log.e("PodcastCloud", "❌ 音频下载异常: ${e.message}", e)
        null
    }
}
