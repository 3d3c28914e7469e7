/*
 * Loads phrase lists for subtitles in blocks of ten from the rolling extraction API and keeps them
 * in an in-memory map keyed by subtitle index. ensurePhrases is the entry point: it maps an index
 * to its block, starts a background load if any index in that block is missing, and, once the
 * position within the block reaches five, also starts loading the next block. Loads run on the IO
 * dispatcher in the given scope, while loadingWindows and loadingJobs track blocks in flight so
 * repeated calls do not send duplicate requests. clear cancels those jobs and empties the cache
 * and both trackers. A first call for an index returns null, and callers re-query after
 * onPhrasesLoaded fires on the main thread.
 */
package com.galridor.android.viewmodel

import android.util.Log
import com.galridor.android.data.api.PhraseItem
import com.galridor.android.data.api.RollingPhraseExtractionRequest
import com.galridor.android.data.api.SubtitleApiService
import com.galridor.android.data.repository.UserPreferencesRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 滚动短语提取管理器
 *
 * 负责10条字幕滚动窗口的短语加载和缓存管理：
 * - 按需加载：只加载当前窗口的短语
 * - 预加载触发：触发点5时预加载下一窗口
 * - 内存缓存：缓存已加载的窗口
 * - 配额管理：显示缓存/新提取统计
 */
class RollingPhraseExtractionManager(
    private val apiService: SubtitleApiService,
    private val videoId: String,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val scope: CoroutineScope,
    private val onPhrasesLoaded: () -> Unit = {}
) {

    companion object {
        private const val TAG = "RollingPhraseExtraction"
        /**
         * Window w covers subtitle indices w*10 through w*10+9; for example, window 2 is indices
         * 20 to 29.
         */
        private const val WINDOW_SIZE = 10
        private const val PRELOAD_TRIGGER = 5  // 触发点：窗口内位置达到5
    }

    // 内存缓存：字幕索引 -> List<PhraseItem>
    // 主线程读取，IO 线程写入
    private val memoryCache = ConcurrentHashMap<Int, List<PhraseItem>>()

    // 当前窗口
    private var currentWindow = -1

    // 正在加载的窗口
    private val loadingWindows = ConcurrentHashMap.newKeySet<Int>()

    // 加载任务Job
    private val loadingJobs = ConcurrentHashMap<Int, Job>()

    /**
     * 统计信息
     */
    data class CacheStats(
        val totalSubtitles: Int,
        val totalPhrases: Int,
        val cachedPhrases: Int,
        val newPhrases: Int
    )

    /**
     * 确保短语已加载（按需加载）
     *
     * @param currentIndex 当前字幕索引
     * @return 当前索引的短语列表（如果已加载）
     */
    fun ensurePhrases(currentIndex: Int): List<PhraseItem>? {
        // 1. 确定当前窗口
        val currentWindowIndex = currentIndex / WINDOW_SIZE

        // 2. 确保当前窗口已加载
        loadWindowIfNeeded(currentWindowIndex)

        // 3. 预加载触发：检查是否达到触发点
        val positionInWindow = currentIndex % WINDOW_SIZE
        // For currentIndex 27, the window is 2 and the position is 7, which is at least 5, so
        // window 3 (indices 30 to 39) is requested as well; positions 0 to 4 request only the
        // current window.
        if (positionInWindow >= PRELOAD_TRIGGER) {
            Log.d(TAG, "📊 到达预加载点[$currentIndex]，预加载下一窗口")
            loadWindowIfNeeded(currentWindowIndex + 1)
        }

        // 4. 返回当前索引的短语
        return memoryCache[currentIndex]
    }

    /**
     * 如果需要，加载窗口
     *
     * @param windowIndex 窗口索引
     */
    private fun loadWindowIfNeeded(windowIndex: Int) {
        // 检查是否正在加载
        if (loadingWindows.contains(windowIndex)) {
            Log.d(TAG, "⏳ 窗口$windowIndex 正在加载中，跳过")
            // Returning here starts nothing, so ensurePhrases returns whatever is cached already,
            // which may be null until the running load finishes.
            return
        }

        // 检查内存缓存：只有窗口内所有索引都存在才跳过加载
        // 使用 containsKey，因为空短语列表是有效缓存
        val startIndex = windowIndex * WINDOW_SIZE
        val endIndex = startIndex + WINDOW_SIZE
        val windowIndices = startIndex until endIndex
        // A window with even one missing index is fetched again in full; indices stored as empty
        // lists count as present.
        val allCached = windowIndices.all { memoryCache.containsKey(it) }
        if (allCached) {
            Log.d(TAG, "✅ 窗口${windowIndex} 已在内存缓存中")
            return
        }

        Log.d(TAG, "🔄 开始加载窗口$windowIndex [$startIndex-${startIndex + WINDOW_SIZE - 1}]")

        // 标记为加载中
        loadingWindows.add(windowIndex)

        // 异步加载
        val job = scope.launch(Dispatchers.IO) {
            try {
                // 获取accessToken
                val token = userPreferencesRepository.getAccessToken()
                val apiKey = "Token ${token ?: ""}"

                val request = RollingPhraseExtractionRequest(
                    videoId = videoId,
                    startIndex = startIndex,
                    count = WINDOW_SIZE
                )

                val response = apiService.rollingPhraseExtraction(
                    token = apiKey,
                    request = request
                )
                // A load cancelled by clear() writes nothing into the cleared cache.
                ensureActive()

                // A non-successful response or a null body is only logged, and the window stays
                // uncached, so a later ensurePhrases call retries it once the finally block clears
                // the mark.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!

                    if (body.success) {
                        // 缓存短语数据：按字幕索引分组
                        body.phrases.groupBy { it.index }.forEach { (index, phrases) ->
                            memoryCache[index] = phrases
                        }

                        // 为窗口范围内未返回短语的索引存储空列表（无短语）
                        for (i in startIndex until startIndex + WINDOW_SIZE) {
                            // Phrases are cached under whatever index the server returns, but only
                            // indices inside this window are padded with empty lists, so the
                            // allCached check for this window passes next time.
                            if (!memoryCache.containsKey(i)) {
                                memoryCache[i] = emptyList()
                            }
                        }

                        Log.d(TAG, "✅ 窗口${windowIndex} 加载完成")
                        Log.d(TAG, "   新提取: ${body.newCount}句")
                        Log.d(TAG, "   缓存: ${body.cachedCount}句")
                        Log.d(TAG, "   短语总数: ${body.phrases.size}个")
                        Log.d(TAG, "   配额消耗: ${body.quotaUsed}")

                        // 更新当前窗口
                        currentWindow = windowIndex

                        // 通知UI刷新（在主线程）
                        withContext(Dispatchers.Main) {
                            // The callback runs only after a successful load; the failure branches
                            // never call it.
                            onPhrasesLoaded()
                        }
                    } else {
                        Log.e(TAG, "❌ 窗口${windowIndex} 加载失败: ${body.error}")
                    }
                } else {
                    Log.e(TAG, "❌ 窗口${windowIndex} API调用失败: ${response.message()}")
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ 窗口${windowIndex} 加载异常: ${e.message}", e)
            } finally {
                // This runs after success, failure or exception alike, so a failed window can be
                // requested again by a later ensurePhrases call. A job cancelled by clear() leaves
                // the marks alone: they may belong to a newer load of the same window.
                if (isActive) {
                    // Inside finally, isActive is false after cancellation, so only jobs that ran
                    // to completion clear their own marks.
                    loadingWindows.remove(windowIndex)
                    loadingJobs.remove(windowIndex)
                }
            }
        }

        // The window was marked in loadingWindows before launch, so a second call arriving before
        // this assignment still skips the window.
        loadingJobs[windowIndex] = job
    }

    /**
     * 获取指定索引的短语
     *
     * @param index 字幕索引
     * @return 短语列表
     */
    fun getPhrases(index: Int): List<PhraseItem>? {
        // Null means not loaded yet, while an empty list means loaded with no phrases.
        return memoryCache[index]
    }

    /**
     * 检查短语是否已加载
     *
     * @param index 字幕索引
     * @return true如果已加载
     */
    fun isPhrasesLoaded(index: Int): Boolean {
        return memoryCache.containsKey(index)
    }

    /**
     * 获取缓存统计信息
     *
     * @return 统计信息
     */
    fun getCacheStats(): CacheStats {
        val totalSubtitles = memoryCache.size
        // Subtitles cached with empty lists count toward totalSubtitles but add nothing here. For
        // example, {0: [a (cached), b], 1: []} gives 2 subtitles, 2 phrases, 1 cached and 1 new.
        val totalPhrases = memoryCache.values.flatten().size
        val cachedPhrases = memoryCache.values.flatten().count { it.cached }
        val newPhrases = totalPhrases - cachedPhrases

        return CacheStats(
            totalSubtitles = totalSubtitles,
            totalPhrases = totalPhrases,
            cachedPhrases = cachedPhrases,
            newPhrases = newPhrases
        )
    }

    /**
     * 清空缓存
     */
    fun clear() {
        Log.d(TAG, "🗑️ 清空短语缓存")

        // 取消所有加载任务
        loadingJobs.values.forEach { it.cancel() }
        loadingJobs.clear()

        // 清空缓存
        memoryCache.clear()
        // Clearing the marks lets any window be requested again at once, even while its cancelled
        // job is still unwinding.
        loadingWindows.clear()
        currentWindow = -1
    }
}
