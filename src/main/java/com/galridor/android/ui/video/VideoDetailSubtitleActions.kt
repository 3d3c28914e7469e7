/*
 * Top-level suspend functions for the video detail screen. `handleLocalTranscription` gets a
 * podcast audio file from the permanent cache or by downloading it, transcribes it on the device
 * with the user's selected Whisper model, and uploads the segments to the server. It then reloads
 * the server's subtitles and reports progress through callbacks, each with a phase label.
 * `saveSentenceToServer` and `deleteSavedSentence` each build a fresh `SentenceRepository` per
 * call and turn thrown exceptions into `Result.failure` instead of letting them escape.
 */
package com.galridor.android.ui.video

import android.content.Context
import android.util.Log

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.SaveLocalTranscriptionRequest
import com.galridor.android.data.api.SubtitleData
import com.galridor.android.data.repository.SentenceRepository
import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.services.LocalWhisperService
import com.galridor.android.services.PodcastCacheService
import com.galridor.android.ui.video.subtitle.Subtitle

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 句子保存相关操作
 */


/**
 * 本地Whisper转录
 *
 * 完整流程：
 * 1. 检查缓存 → PodcastCacheService.getCachedFile
 * 2. 下载音频 → PodcastCacheService.cacheAudio
 * 3. 语音识别 → LocalWhisperService.transcribe
 * 4. 保存到服务器 → ApiConfig.videoApiService.saveLocalTranscription
 */
suspend fun handleLocalTranscription(
    context: Context,
    podcastAudioUrl: String?,
    episodeUuid: String?,
    episodeTitle: String?,
    seriesName: String?,
    coverImageUrl: String?,
    snackbarHostState: SnackbarHostState,
    onProgressUpdate: (Double, String) -> Unit,
    onComplete: (List<Subtitle>, Int) -> Unit,
    onError: (String) -> Unit,
    onAudioDownloaded: (() -> Unit)? = null  // 可选回调：音频下载完成时触发
) {
    // Each step below reports failure by throwing, including failed Results rethrown from the
    // cache and Whisper services. The catch block at the end therefore handles them all the same
    // way.
    try {
        // 获取音频URL（从episode）
        val audioUrl = podcastAudioUrl
        // A missing URL stops here even when a cached file exists for the episode. This path calls
        // `onError` and returns without showing a snackbar.
        if (audioUrl.isNullOrEmpty()) {
            onError("播客音频URL不可用")
            return
        }

        Log.d("VideoDetail", "🎵 开始本地转录（播客）")

        // 1. 准备音频文件
        onProgressUpdate(0.0, "准备中")

        // 检查缓存（使用 episode_uuid）
        var localAudioFile: File? = null

        // The cache is keyed by `episodeUuid`. A null uuid skips both the cache and the download,
        // so the check further down throws.
        if (episodeUuid != null) {
            Log.d("VideoDetail", "🔍 检查播客缓存: $episodeUuid")
            val cached = PodcastCacheService.getInstance(context).getCachedFile(episodeUuid)
            // A cache entry whose file no longer exists is ignored, and the audio is downloaded
            // again.
            if (cached != null && cached.exists()) {
                Log.d("VideoDetail", "✅ 使用播客缓存: ${cached.path}")
                localAudioFile = cached
                onProgressUpdate(1.0, "准备中")
                // 通知音频已下载
                withContext(Dispatchers.Main) {
                    // Runs on the Main dispatcher so the callback can touch UI state. It fires for
                    // both a cache hit and a fresh download.
                    onAudioDownloaded?.invoke()
                }
            }
        }

        // 下载音频到永久缓存
        if (localAudioFile == null && episodeUuid != null && episodeTitle != null) {
            Log.d("VideoDetail", "📥 播客未缓存，开始下载到永久缓存...")
            onProgressUpdate(0.0, "准备中")

            // 使用 PodcastCacheService 下载到永久缓存
            val cacheResult = PodcastCacheService.getInstance(context).cacheAudio(
                audioUrl = audioUrl,
                episodeUuid = episodeUuid,
                title = episodeTitle,
                onProgress = { progress -> onProgressUpdate(progress, "准备中") }
            )

            if (cacheResult.isFailure) {
                throw cacheResult.exceptionOrNull() ?: Exception("音频下载失败")
            }

            localAudioFile = cacheResult.getOrNull()
            Log.d("VideoDetail", "✅ 音频已保存到永久缓存: ${localAudioFile?.path}")
            // 通知音频已下载
            withContext(Dispatchers.Main) {
                onAudioDownloaded?.invoke()
            }
        }

        // After this check `localAudioFile` is smart-cast to non-null for the Whisper call.
        if (localAudioFile == null) throw Exception("音频文件获取失败")
        Log.d("VideoDetail", "✅ 音频文件就绪: ${localAudioFile.path}")

        // 2. 语音识别
        onProgressUpdate(0.0, "转录中")

        val whisperService = LocalWhisperService.getInstance(context)

        // 获取用户选中的模型
        val selectedModel = WhisperModelManager.getInstance(context).selectedModel.value
        if (selectedModel == null) {
            throw Exception("请先在设置中下载转录模型")
        }

        // 调用转录服务
        val transcribeResult = whisperService.transcribe(
            audioFile = localAudioFile,
            model = selectedModel,  // 使用用户选中的模型
            language = "en",
            progressCallback = { progress -> onProgressUpdate(progress, "转录中") }
        )

        if (transcribeResult.isFailure) {
            throw transcribeResult.exceptionOrNull() ?: Exception("转录失败")
        }

        // Relies on a successful Result carrying a non-null segment list.
        val transcription = transcribeResult.getOrNull()!!
        Log.d("VideoDetail", "✅ 转录完成: ${transcription.size}个片段")

        // 3. 保存到服务器
        onProgressUpdate(0.0, "转录中")

        // 获取用户认证信息
        val userPreferencesRepository = UserPreferencesRepository(context)
        val token = userPreferencesRepository.getAccessToken()
        // Login is checked only here, after the download and transcription have already run.
        if (token.isNullOrEmpty()) throw Exception("用户未登录")

        // 构建保存字幕的请求
        if (episodeUuid.isNullOrEmpty() || episodeTitle.isNullOrEmpty() || seriesName.isNullOrEmpty()) throw Exception("缺少必要的播客信息")

        // One `SubtitleData` per Whisper segment, with times and text copied unchanged.
        val subtitleData = transcription.map { seg ->
            SubtitleData(
                start = seg.startTime,
                end = seg.endTime,
                text = seg.text
            )
        }

        val saveRequest = SaveLocalTranscriptionRequest(
            episode_uuid = episodeUuid,
            episode_title = episodeTitle,
            series_name = seriesName,
            cover_image_url = coverImageUrl,
            subtitles = subtitleData,
            model_name = selectedModel.name,
            transcription_type = "local",
            audio_url = podcastAudioUrl
        )

        // 调用保存API
        val saveResponse = ApiConfig.videoApiService.saveLocalTranscription(
            token = "Token $token",
            request = saveRequest
        )

        if (!saveResponse.isSuccessful) {
            throw Exception("保存失败: ${saveResponse.code()} ${saveResponse.message()}")
        }

        val saveResult = saveResponse.body()
        // A null body also fails here, because `null` is not equal to "success". Passing this
        // check makes `saveResult` non-null below.
        if (saveResult?.status != "success") {
            throw Exception("保存失败: ${saveResult?.status}")
        }

        Log.d("VideoDetail", "✅ 本地转录已保存到服务器，video_id: ${saveResult.video_id}")

        // 本地转录结果没有字幕ID，按数据库ID重新读取服务端保存的字幕；读取失败时使用本地结果
        val subtitles = SubtitleRepository(userPreferencesRepository).getVideoSubtitles(saveResult.video_id.toString())
            .getOrNull()?.takeIf { it.isNotEmpty() } ?: transcription.map { segment ->
            Subtitle(
                text = segment.text,
                startTime = segment.startTime,
                endTime = segment.endTime
            )
        }

        onProgressUpdate(1.0, "完成")
        // `onComplete` receives the server's `video_id`, whichever subtitle source was used.
        onComplete(subtitles, saveResult.video_id)
        Log.d("VideoDetail", "🎉 本地转录完成！")

    } catch (e: Exception) {
        Log.e("VideoDetail", "❌ 本地转录失败: ${e.message}", e)
        onError(e.message ?: "转录失败")
        // `showSnackbar` suspends until the snackbar is dismissed, so the function returns only
        // after that.
        snackbarHostState.showSnackbar("转录失败: ${e.message}", duration = SnackbarDuration.Long)
    }
}

/**
 * 保存句子到服务器
 *
 * @param subtitle 要保存的字幕
 * @param userPreferencesRepository 用户偏好仓库（用于获取认证token）
 * @return Result<Pair<保存后的句子集合, ID映射>>
 */
suspend fun saveSentenceToServer(
    subtitle: Subtitle,
    userPreferencesRepository: UserPreferencesRepository
): Result<Pair<Set<String>, Map<String, Int>>> {
    // Catches exceptions thrown while building the repository or calling it. Failures the
    // repository returns as Results go through `fold` instead.
    return try {
        Log.d("VideoDetail", "✅ 保存句子: ${subtitle.text}")

        // 调用 API 保存到服务器
        val sentenceRepository = SentenceRepository(userPreferencesRepository)
        sentenceRepository.addSentence(
            text = subtitle.text,
            translation = subtitle.translation ?: "",
            subtitleId = subtitle.id
        ).fold(
            onSuccess = { response ->
                // 保存成功，返回 ID 映射
                val savedSet = setOf(subtitle.text)
                val savedMap = mapOf(subtitle.text to response.sentenceId)
                Result.success(Pair(savedSet, savedMap))
            },
            onFailure = { error ->
                Log.e("VideoDetail", "❌ 保存句子失败: ${error.message}")
                Result.failure(error)
            }
        )
    } catch (e: Exception) {
        Log.e("VideoDetail", "❌ 保存句子异常: ${e.message}")
        Result.failure(e)
    }
}

/**
 * 从服务器删除句子
 *
 * @param subtitle 要删除的字幕
 * @param sentenceId 服务器句子 ID
 * @param userPreferencesRepository 用户偏好仓库（用于获取认证token）
 * @return Result<Unit>
 */
suspend fun deleteSavedSentence(
    subtitle: Subtitle,
    sentenceId: Int,
    userPreferencesRepository: UserPreferencesRepository
): Result<Unit> {
    return try {
        Log.d("VideoDetail", "❌ 取消保存句子: ${subtitle.text}, ID: $sentenceId")

        // 调用 API 从服务器删除
        val sentenceRepository = SentenceRepository(userPreferencesRepository)
        // The repository's Result is returned as it is. `subtitle` is used only for logging.
        sentenceRepository.deleteSentence(sentenceId)
    } catch (e: Exception) {
        Log.e("VideoDetail", "❌ 取消保存异常: ${e.message}")
        Result.failure(e)
    }
}
