/*
 * Loads the subtitle list for a video screen from a coroutine that runs when the composable enters
 * composition and again whenever videoId or platform changes, and reports every result through the
 * caller's callbacks instead of holding state. Podcasts skip loading. Bilibili videos resolve a
 * database id, either the one passed in or one looked up from videoId, and fetch subtitles by it.
 * Other platforms fetch subtitles by videoId and fall back to asking SubtitleRepository to collect
 * SupaData subtitles when the fetch fails or returns nothing. Each path that finishes normally
 * ends with onLoadingStateChanged(false), so the caller can rely on the loading flag being
 * cleared.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle

/**
 * Fetches subtitles and reports them through callbacks; it returns no UI and emits nothing itself.
 * On success, subtitles are delivered before the derived deja and phrase flags, and the loading
 * flag is cleared after them. onDatabaseIdExtracted can fire before or after the subtitles,
 * depending on the path taken.
 */
@Composable
fun SubtitleLoadingEffect(
    videoId: String,
    platform: String,
    databaseId: String?,
    videoTitle: String,
    isPodcast: Boolean,
    userPreferencesRepository: UserPreferencesRepository,
    onSubtitlesLoaded: (List<Subtitle>) -> Unit,
    onDatabaseIdExtracted: (String) -> Unit,
    onDejaSubtitlesDetected: (Boolean) -> Unit,
    onPhrasesDetected: (Boolean) -> Unit,
    onLoadingStateChanged: (Boolean) -> Unit,
    onError: (String?) -> Unit
) {
    // Only videoId and platform restart the effect. A later change to databaseId, isPodcast or
    // videoTitle alone does not rerun it, because the block keeps the values from the composition
    // that launched it. When a key changes, Compose cancels this coroutine and starts a new one.
    LaunchedEffect(videoId, platform) {
        Log.d("VideoDetail", "🚀 LaunchedEffect触发 - videoId: $videoId, platform: $platform, isPodcast: $isPodcast")

        // 如果是播客，直接跳过字幕加载
        if (isPodcast) {
            // A podcast only clears the loading flag. No subtitle, flag or error callback fires.
            Log.d("VideoDetail", "🎵 播客模式，跳过字幕加载，设置isLoadingSubtitles=false")
            onLoadingStateChanged(false)
            Log.d("VideoDetail", "🎵 播客模式字幕加载完成")
            return@LaunchedEffect
        }

        // With an empty videoId no callback fires at all, so the loading flag keeps whatever value
        // the caller last set.
        if (videoId.isNotEmpty()) {
            // 🎯 检查是否是B站视频
            val isBilibiliVideo = platform.equals("bilibili", true)

            // The platform match is case-insensitive, so "Bilibili" and "BILIBILI" both take this
            // branch.
            if (isBilibiliVideo) {
                Log.d("VideoDetail", "🎬 B站视频检测")
                Log.d("VideoDetail", "   databaseId: $databaseId")
                Log.d("VideoDetail", "   videoId: $videoId")
                // This branch does not reset the error, unlike the non-Bilibili branch, which
                // calls onError(null) first.
                onLoadingStateChanged(true)

                // 如果有数据库ID，直接请求该视频的字幕
                if (!databaseId.isNullOrEmpty()) {
                    Log.d("VideoDetail", "📊 使用数据库ID加载字幕: $databaseId")

                    // A new repository is built on every run of the effect and shares only the
                    // user preferences repository.
                    val subtitleRepository = SubtitleRepository(userPreferencesRepository)
                    subtitleRepository.getVideoSubtitles(databaseId).let { result ->
                        if (result.isSuccess) {
                            // A null success value is treated as an empty list, so the callbacks
                            // below still fire with no subtitles.
                            val subtitlesData = result.getOrNull() ?: emptyList()
                            Log.d("VideoDetail", "✅ API返回成功，字幕数量: ${subtitlesData.size}")

                            // 🎯 更新所有状态
                            onSubtitlesLoaded(subtitlesData)
                            // Example: subtitles of types "deja" and "auto", with hasPhrases false
                            // and true, report deja as true and phrases as true. An empty list
                            // reports false for both.
                            onDejaSubtitlesDetected(subtitlesData.any { it.subtitleType == "deja" })
                            // Only an explicit true counts, so a false or absent hasPhrases never
                            // sets the phrases flag.
                            onPhrasesDetected(subtitlesData.any { it.hasPhrases == true })
                            onLoadingStateChanged(false)

                            Log.d("VideoDetail", "✅ 状态更新完成 - subtitles.size: ${subtitlesData.size}")
                        }
                        // The Result is only success or failure, so exactly one of this block and
                        // the success block above runs.
                        result.onFailure { exception ->
                            Log.e("VideoDetail", "❌ API返回失败: ${exception.message}")
                            onLoadingStateChanged(false)
                            onError(exception.message)
                        }
                    }
                } else {
                    // 没有数据库ID，调用接口检查视频是否存在
                    Log.d("VideoDetail", "🔍 videoId不是纯数字，调用API检查: $videoId")

                    val subtitleRepository = SubtitleRepository(userPreferencesRepository)
                    val result = subtitleRepository.checkBilibiliVideo(videoId)
                    // Without a known database id, the Bilibili videoId is first checked for an
                    // existing record, and the database id comes from that response.
                    result.fold(
                        onSuccess = { response ->
                            if (response.videoExists && response.videoId != null) {
                                // 视频已存在，使用数据库ID加载字幕
                                Log.d("VideoDetail", "✅ B站视频已存在，数据库ID: ${response.videoId}")
                                // The caller receives the database id before the subtitle fetch
                                // begins, so it is kept even if that fetch fails.
                                onDatabaseIdExtracted(response.videoId.toString())

                                val dbIdStr = response.videoId.toString()
                                subtitleRepository.getVideoSubtitles(dbIdStr).let { subResult ->
                                    if (subResult.isSuccess) {
                                        val subtitlesData = subResult.getOrNull() ?: emptyList()
                                        onSubtitlesLoaded(subtitlesData)
                                        onDejaSubtitlesDetected(subtitlesData.any { it.subtitleType == "deja" })
                                        onPhrasesDetected(subtitlesData.any { it.hasPhrases == true })
                                        onLoadingStateChanged(false)
                                        // The first subtitle's video id is only logged here and is
                                        // not passed to onDatabaseIdExtracted.
                                        Log.d("VideoDetail", "✅ 字幕加载成功: ${subtitlesData.size}条")

                                        // 🎯 从字幕数据中验证数据库ID
                                        subtitlesData.firstOrNull()?.video?.let { videoDetail ->
                                            Log.d("VideoDetail", "✅ 从字幕中验证数据库ID: ${videoDetail.id}")
                                        }
                                    }
                                    // A failed fetch reports no subtitles and no flags, only the
                                    // cleared loading state and the error message.
                                    subResult.onFailure { exception ->
                                        onLoadingStateChanged(false)
                                        onError(exception.message)
                                        Log.e("VideoDetail", "❌ 字幕加载失败: ${exception.message}")
                                    }
                                }
                            } else {
                                // 🎯 视频不存在，结束加载状态
                                Log.d("VideoDetail", "📝 B站视频不存在，显示收集字幕界面")
                                // An unknown video is not an error: loading ends with no subtitles
                                // and no error, which leaves the caller to show the collection
                                // screen.
                                onLoadingStateChanged(false)
                            }
                        },
                        onFailure = { exception ->
                            Log.e("VideoDetail", "❌ 检查视频失败: ${exception.message}")
                            onLoadingStateChanged(false)
                            onError(exception.message)
                        }
                    )
                }
            } else {
                // 非B站视频执行YouTube逻辑
                Log.d("VideoDetail", "📺 非B站视频，继续YouTube逻辑")
                // Clearing the previous error before the fetch keeps a message from an earlier run
                // from lingering on the screen.
                onLoadingStateChanged(true)
                onError(null)

                val subtitleRepository = SubtitleRepository(userPreferencesRepository)

                // 步骤1: 尝试直接获取视频字幕
                Log.d("VideoDetail", "📡 尝试获取字幕: videoId=$videoId")
                // Here videoId itself is sent as the subtitle key, whereas the Bilibili paths send
                // a database id.
                val result = subtitleRepository.getVideoSubtitles(videoId)

                if (result.isSuccess) {
                    // The database id is taken from the first subtitle's video before the
                    // emptiness check. An empty list has no first element, so no id is reported in
                    // that case.
                    val subtitlesData = result.getOrNull() ?: emptyList()

                    // 🎯 从字幕数据中提取数据库ID
                    subtitlesData.firstOrNull()?.video?.let { videoDetail ->
                        val dbId = videoDetail.id.toString()
                        onDatabaseIdExtracted(dbId)
                        Log.d("VideoDetail", "✅ 从字幕中提取数据库ID: $dbId")
                    }

                    // An empty success is treated like a missing video and goes to SupaData
                    // collection instead of showing an empty list.
                    if (subtitlesData.isNotEmpty()) {
                        // 有字幕 - 正常显示
                        onSubtitlesLoaded(subtitlesData)
                        onDejaSubtitlesDetected(subtitlesData.any { it.subtitleType == "deja" })
                        onPhrasesDetected(subtitlesData.any { it.hasPhrases == true })
                        onLoadingStateChanged(false)

                        Log.d("VideoDetail", "✅ 字幕加载成功: ${subtitlesData.size}条")
                    } else {
                        // 无字幕 - 自动收集SupaData字幕
                        Log.d("VideoDetail", "⚠️ 视频存在但无字幕，自动收集 SupaData字幕")

                        // The video URL is built by putting videoId in the v query parameter of a
                        // YouTube watch page, and videoTitle is passed along with it.
                        val supaDataResult = subtitleRepository.collectSupaDataSubtitles(
                            videoId = videoId,
                            videoUrl = "https://www.youtube.com/watch?v=$videoId",
                            videoTitle = videoTitle
                        )

                        // On success, the database id is reported after the loading flag is
                        // cleared, the reverse of the direct-fetch path.
                        supaDataResult.fold(
                            onSuccess = { collectedSubtitlesData ->
                                onSubtitlesLoaded(collectedSubtitlesData)
                                onDejaSubtitlesDetected(collectedSubtitlesData.any { it.subtitleType == "deja" })
                                onPhrasesDetected(collectedSubtitlesData.any { it.hasPhrases == true })
                                onLoadingStateChanged(false)

                                Log.d("VideoDetail", "✅ 自动收集SupaData字幕成功: ${collectedSubtitlesData.size}条")

                                // 🎯 从收集的字幕中提取数据库ID
                                collectedSubtitlesData.firstOrNull()?.video?.let { videoDetail ->
                                    val dbId = videoDetail.id.toString()
                                    onDatabaseIdExtracted(dbId)
                                    Log.d("VideoDetail", "✅ 从收集的字幕中提取数据库ID: $dbId")
                                }
                            },
                            onFailure = { error ->
                                onError(error.message)
                                onLoadingStateChanged(false)
                                Log.e("VideoDetail", "❌ 自动收集SupaData字幕失败: ${error.message}")
                            }
                        )
                    }
                } else {
                    // 步骤2: 获取字幕失败 - 自动收集SupaData字幕
                    Log.d("VideoDetail", "⚠️ 获取字幕失败，可能是新视频，自动收集 SupaData字幕")

                    // A failed first fetch is assumed to mean the video is new, so collection is
                    // tried with the same arguments as the empty-list case above.
                    val supaDataResult = subtitleRepository.collectSupaDataSubtitles(
                        videoId = videoId,
                        videoUrl = "https://www.youtube.com/watch?v=$videoId",
                        videoTitle = videoTitle
                    )

                    // This handling repeats the empty-list case: subtitles, flags, cleared
                    // loading, then the database id. A change to one should be mirrored in the
                    // other.
                    supaDataResult.fold(
                        onSuccess = { collectedSubtitlesData ->
                            onSubtitlesLoaded(collectedSubtitlesData)
                            onDejaSubtitlesDetected(collectedSubtitlesData.any { it.subtitleType == "deja" })
                            onPhrasesDetected(collectedSubtitlesData.any { it.hasPhrases == true })
                            onLoadingStateChanged(false)

                            Log.d("VideoDetail", "✅ 自动收集SupaData字幕成功: ${collectedSubtitlesData.size}条")

                            // 🎯 从收集的字幕中提取数据库ID
                            collectedSubtitlesData.firstOrNull()?.video?.let { videoDetail ->
                                val dbId = videoDetail.id.toString()
                                // The database id is reported only when the collected list has a
                                // first element with a non-null video.
                                onDatabaseIdExtracted(dbId)
                                Log.d("VideoDetail", "✅ 从收集的字幕中提取数据库ID: $dbId")
                            }
                        },
                        onFailure = { error ->
                            onError(error.message)
                            onLoadingStateChanged(false)
                            Log.e("VideoDetail", "❌ 自动收集SupaData字幕失败: ${error.message}")
                        }
                    )
                }
            }
        }
    }
}
