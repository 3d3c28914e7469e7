/*
 * Loads subtitle translations from the API in windows of ten indices and keeps them in a
 * concurrent in-memory map keyed by subtitle index. ensureTranslation works out the window for an
 * index and starts a background load if any slot in that window is missing. Once the offset within
 * the window reaches five, it also starts loading the next window. It returns only what is already
 * in the map, so a new window yields null until its load finishes and onTranslationsLoaded runs on
 * the main thread. loadingWindows and loadingJobs track windows in flight so repeat calls skip
 * them, and clear cancels those jobs and resets all state.
 */
package com.galridor.android.viewmodel

import android.util.Log
import com.galridor.android.data.api.RollingTranslationRequest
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
 * 滚动翻译管理器
 *
 * 按窗口加载字幕翻译，并以 Map 缓存在内存中
 *
 * 特性：
 * - API调用需做并发保护
 */
class RollingTranslationManager(
    private val apiService: SubtitleApiService,
    private val videoId: String,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val scope: CoroutineScope,
    private val onTranslationsLoaded: () -> Unit = {}
) {
    companion object {
        private const val TAG = "RollingTranslation"
        private const val WINDOW_SIZE = 10 // 每次加载的句数
        private const val PRELOAD_TRIGGER = 5 // 窗口内偏移达到此值时预加载下一窗口
    }

    // 缓存数据结构
    data class TranslationItem(
        val text: String,
        val subtitleId: Int,  // 字幕ID
        val cached: Boolean   // 是否缓存
    )

    // 内存缓存：字幕索引 -> 翻译（主线程读取，IO 线程写入）
    private val memoryCache = ConcurrentHashMap<Int, TranslationItem>()

    // 当前已加载的窗口
    private var currentWindow = -1

    // 加载状态并发保护
    private val loadingWindows = ConcurrentHashMap.newKeySet<Int>()
    private val loadingJobs = ConcurrentHashMap<Int, Job>()

    /**
     * 确保某个索引的翻译已加载
     */
    fun ensureTranslation(currentIndex: Int): String? {
        // Integer division picks the window, e.g. index 23 gives window 2, which covers indices 20
        // to 29 at offset 3.
        val target = currentIndex / WINDOW_SIZE

        // 加载当前窗口
        loadWindowIfNeeded(target)

        // 检查是否需要预加载下一窗口
        val offsetInWindow = currentIndex % WINDOW_SIZE
        // For example, index 25 has offset 5, so window 3 (indices 30 to 39) starts loading while
        // window 2 is still being shown.
        if (offsetInWindow >= PRELOAD_TRIGGER) {
            // 当前窗口即将耗尽，预加载下一窗口
            Log.d(TAG, "📊 到达预加载点[$currentIndex]，预加载下一窗口")
            loadWindowIfNeeded(target + 1)
        }

        // 返回指定索引的翻译
        return memoryCache[currentIndex]?.text
    }

    /**
     * 加载指定窗口（带并发保护）
     */
    private fun loadWindowIfNeeded(windowIndex: Int) {
        // 并发保护：正在加载中则跳过
        if (loadingWindows.contains(windowIndex)) {
            Log.d(TAG, "⏳ 窗口$windowIndex 正在加载中，跳过")
            return
        }

        // 检查该窗口是否已在内存
        val start = windowIndex * WINDOW_SIZE
        // A window counts as loaded only when all ten indices are present, so a window the server
        // fills only partly is requested again on later calls.
        val needsLoad = (start until start + WINDOW_SIZE).any { !memoryCache.containsKey(it) }
        if (!needsLoad) {
            Log.d(TAG, "✅ 窗口$windowIndex 已在内存缓存中")
            return
        }

        // 标记为加载中
        Log.d(TAG, "🔄 开始加载窗口$windowIndex [$start-${start + WINDOW_SIZE - 1}]")
        // The window is marked before the coroutine starts, so calls made while the request is
        // running take the early return above.
        loadingWindows.add(windowIndex)

        val job = scope.launch(Dispatchers.IO) {
            try {
                // 调用API
                val token = userPreferencesRepository.getAccessToken() ?: ""
                val request = RollingTranslationRequest(
                    videoId = videoId,
                    startIndex = start,
                    count = WINDOW_SIZE,
                    targetLanguage = "中文"
                )

                val response = apiService.rollingTranslation("Token $token", request)
                // A load cancelled by clear() writes nothing into the cleared cache.
                ensureActive()

                // Failed or empty responses are only logged; the marker is removed in finally, so
                // the next ensureTranslation call for this window retries it.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!

                    if (data.success) {
                        // 更新内存缓存
                        for (item in data.translations) {
                            // Entries are keyed by the index the server returns, not by position
                            // in the requested range.
                            memoryCache[item.index] = TranslationItem(
                                text = item.text,
                                subtitleId = item.subtitleId,
                                cached = item.cached
                            )
                        }

                        Log.d(TAG, "✅ 窗口$windowIndex 加载完成")
                        Log.d(TAG, "   新翻译: ${data.newCount}句")
                        Log.d(TAG, "   缓存: ${data.cachedCount}句")
                        Log.d(TAG, "   配额消耗: ${data.quotaUsed}")

                        // 更新当前窗口索引
                        currentWindow = windowIndex

                        // 通知UI更新
                        withContext(Dispatchers.Main) {
                            // Runs after the map is written, so the callback's reads see the new
                            // translations.
                            onTranslationsLoaded()
                        }
                    } else {
                        Log.e(TAG, "❌ 窗口$windowIndex 加载失败: ${data.error}")
                    }
                } else {
                    Log.e(TAG, "❌ 窗口$windowIndex API调用失败: ${response.message()}")
                }

            } catch (e: Exception) {
                // Cancellation thrown by ensureActive also ends up here and is only logged.
                Log.e(TAG, "❌ 窗口$windowIndex 加载异常: ${e.message}", e)
            } finally {
                // 移除加载中标记；被 clear() 取消的任务不动标记，它们可能已属于新的加载
                if (isActive) {
                    // Only a job that is still active removes its markers, which lets the window
                    // be loaded again later.
                    loadingWindows.remove(windowIndex)
                    loadingJobs.remove(windowIndex)
                }
            }
        }

        // Stored after launch so that clear can find the job and cancel it.
        loadingJobs[windowIndex] = job
    }

    /**
     * 获取指定索引的翻译（不触发加载）
     */
    fun getTranslation(index: Int): String? {
        // A miss returns null and starts no load, unlike ensureTranslation.
        return memoryCache[index]?.text
    }

    /**
     * 检查翻译是否已加载
     */
    fun isTranslationLoaded(index: Int): Boolean {
        return memoryCache.containsKey(index)
    }

    /**
     * 检查翻译是否来自缓存
     */
    fun isTranslationCached(index: Int): Boolean {
        return memoryCache[index]?.cached ?: false
    }

    /**
     * 获取当前缓存统计
     */
    fun getCacheStats(): CacheStats {
        val total = memoryCache.size
        // The new count is whatever is not cached, e.g. 10 entries with 4 cached give new = 6.
        val cached = memoryCache.values.count { it.cached }
        return CacheStats(
            total = total,
            cached = cached,
            new = total - cached
        )
    }

    /**
     * 清空缓存
     */
    fun clear() {
        Log.d(TAG, "🗑️ 清空翻译缓存")

        // 取消所有加载中的任务
        loadingJobs.values.forEach { it.cancel() }
        // Jobs are cancelled before the map is emptied, and each job checks ensureActive after its
        // request, so a cancelled load writes nothing into the emptied map.
        loadingJobs.clear()

        // 清空缓存
        memoryCache.clear()
        loadingWindows.clear()
        currentWindow = -1
    }

    data class CacheStats(
        val total: Int,
        val cached: Int,
        val new: Int
    )

}
