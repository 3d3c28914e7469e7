/*
 * Watches the clipboard's first item for a Bilibili or YouTube video link and exposes what it
 * finds to Compose UI as observable state. One shared instance, built on the application context,
 * reads the clip and skips text identical to the previous check. It then extracts the first
 * matching link, reduces Bilibili links to a canonical BV address, and compares the result with
 * the last URL saved in private preferences. A new link sets the URL, title and alert flag; the
 * caller then uses markURLAsProcessed to suppress it later and clearDetectedLink to hide the
 * alert.
 */
package com.galridor.android.services

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.URL

/**
 * 剪贴板监听服务
 * 实现剪贴板内容检测B站/YouTube链接
 */
class ClipboardService(private val context: Context) {

    // 单例模式
    companion object {
        /**
         * Only one URL is remembered under this key, so switching back and forth between two links
         * prompts again each time.
         */
        private const val LAST_PROCESSED_URL_KEY = "lastProcessedVideoURL"
        private const val TAG = "ClipboardService"

        /**
         * Volatile makes an instance published under the lock visible to threads that read it on
         * the unsynchronized fast path.
         */
        @Volatile
        private var instance: ClipboardService? = null

        fun getInstance(context: Context): ClipboardService {
            // Double-checked locking: the outer read avoids locking once created, and the inner
            // read stops two racing callers from each building an instance.
            return instance ?: synchronized(this) {
                // Keeping the application context means the long-lived instance does not hold on
                // to whatever context the caller passed.
                instance ?: ClipboardService(context.applicationContext).also { instance = it }
            }
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("clipboard_prefs", Context.MODE_PRIVATE)

    // 检测到的视频链接
    var detectedVideoURL: String? by mutableStateOf(null)
    /**
     * These are Compose state, so UI reading them recomposes when a check or clear changes them.
     */
    var detectedVideoTitle: String? by mutableStateOf(null)
    var showVideoLinkAlert by mutableStateOf(false)

    /**
     * 检查剪贴板是否包含B站或YouTube视频链接
     */
    fun checkClipboardForVideoLinks() {
        Log.d(TAG, "\n========== 📋 开始检查剪贴板 ==========")

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard == null) {
            Log.e(TAG, "❌ 无法获取ClipboardManager服务")
            Log.d(TAG, "========================================\n")
            return
        }

        val clipData = clipboard.primaryClip
        if (clipData == null || clipData.itemCount == 0) {
            Log.d(TAG, "📋 剪贴板为空 (clipData=$clipData, itemCount=${clipData?.itemCount})")
            Log.d(TAG, "========================================\n")
            return
        }

        // Only the first item is examined; an item without text yields null and ends the check
        // below.
        val text = clipData.getItemAt(0).text?.toString()

        if (text.isNullOrEmpty()) {
            Log.d(TAG, "📋 剪贴板内容为空 (text=$text)")
            Log.d(TAG, "========================================\n")
            return
        }

        Log.d(TAG, "📋 剪贴板内容长度: ${text.length} 字符")

        // 避免重复检查同一内容
        if (text == lastCheckedText) {
            Log.d(TAG, "📋 剪贴板无变化，跳过检查")
            Log.d(TAG, "========================================\n")
            return
        }
        // Set before extraction, so text containing no link is also not rescanned until the
        // clipboard changes; this memory is per instance and not persisted.
        lastCheckedText = text

        Log.d(TAG, "🔍 开始匹配视频链接...")

        val result = extractVideoInfo(text)

        if (result != null) {
            val (url, platform, title) = result
            Log.d(TAG, "✅ 检测到视频链接!")
            Log.d(TAG, "   平台: $platform")
            Log.d(TAG, "   URL: $url")
            Log.d(TAG, "   标题: ${title ?: "无"}")

            // 检查是否已处理过这个链接
            val lastProcessedURL = sharedPreferences.getString(LAST_PROCESSED_URL_KEY, null)
            Log.d(TAG, "   上次处理的URL: ${lastProcessedURL ?: "无"}")
            if (lastProcessedURL == url) {
                Log.d(TAG, "⚠️ 该链接已处理过，跳过")
                Log.d(TAG, "========================================\n")
                return
            }

            Log.d(TAG, "🎉 显示视频链接确认弹窗")
            Log.d(TAG, "========================================\n")
            detectedVideoURL = url
            detectedVideoTitle = title
            // Detection does not mark the link processed; until markURLAsProcessed is called, the
            // same link shows again once the clipboard text changes.
            showVideoLinkAlert = true
        } else {
            Log.d(TAG, "❌ 未检测到有效的视频链接")
            Log.d(TAG, "========================================\n")
        }
    }

    /**
     * 标记链接为已处理
     */
    fun markURLAsProcessed(url: String) {
        // apply writes in the background and replaces any previously stored URL.
        sharedPreferences.edit().putString(LAST_PROCESSED_URL_KEY, url).apply()
        Log.d(TAG, "📋 标记链接已处理: $url")
    }

    /**
     * 清除已检测的链接
     */
    fun clearDetectedLink() {
        detectedVideoURL = null
        detectedVideoTitle = null
        // Neither the stored URL nor the last checked text is reset, so the same clipboard text is
        // not offered again.
        showVideoLinkAlert = false
    }

    /**
     * 提取视频链接信息
     */
    private fun extractVideoInfo(text: String): Triple<String, String, String?>? {
        // B站链接模式
        val bilibiliPatterns = listOf(
            "https?://(?:www\\.)?bilibili\\.com/video/[^\\s]+",
            "https?://(?:m\\.)?bilibili\\.com/video/[^\\s]+",
            "https?://b23\\.tv/[^\\s]+"
        )

        // YouTube链接模式
        val youtubePatterns = listOf(
            "https?://(?:www\\.)?youtube\\.com/watch\\?v=[^\\s]+",
            "https?://youtu\\.be/[^\\s]+",
            "https?://(?:www\\.)?youtube\\.com/embed/[^\\s]+",
            "https?://(?:m\\.)?youtube\\.com/watch\\?v=[^\\s]+"
        )

        // 检查B站链接
        for (pattern in bilibiliPatterns) {
            // Bilibili patterns run before YouTube ones, so a text holding both yields the
            // Bilibili link even if the YouTube link comes first. [^\s]+ runs to the next
            // whitespace, so punctuation stuck to the link becomes part of it.
            val regex = Regex(pattern, RegexOption.IGNORE_CASE)
            val match = regex.find(text)
            if (match != null) {
                var url = match.value
                var title: String? = null

                // 尝试提取B站标题（【标题】格式）
                val titleRegex = Regex("【([^】]+)】")
                // The title is the first 【…】 pair anywhere in the text, not necessarily next to
                // the link.
                val titleMatch = titleRegex.find(text)
                if (titleMatch != null && titleMatch.groupValues.size > 1) {
                    title = titleMatch.groupValues[1]
                        .replace("-哔哩哔哩", "")
                        .trim()
                    Log.d(TAG, "📋 提取到B站标题: $title")
                }

                // 清理B站URL
                val cleanedURL = cleanBilibiliURL(url)
                Log.d(TAG, "📋 原始B站URL: $url")
                Log.d(TAG, "📋 清理后URL: $cleanedURL")
                url = cleanedURL

                return Triple(url, "Bilibili", title)
            }
        }

        // 检查YouTube链接
        for (pattern in youtubePatterns) {
            val regex = Regex(pattern, RegexOption.IGNORE_CASE)
            val match = regex.find(text)
            if (match != null) {
                // YouTube matches are returned as found, with no cleaning and no title.
                return Triple(match.value, "YouTube", null)
            }
        }

        return null
    }

    /**
     * 清理B站URL参数
     */
    private fun cleanBilibiliURL(urlString: String): String {
        Log.d(TAG, "\n🧹 开始清理B站URL")
        Log.d(TAG, "   原始URL: $urlString")

        // b23.tv短链接直接返回
        if (urlString.contains("b23.tv")) {
            // Short links carry no BV id in their path, so they are kept as they are.
            Log.d(TAG, "   检测到b23.tv短链接，直接返回")
            return urlString
        }

        return try {
            val url = URL(urlString)

            // 提取BV号
            val pathComponents = url.path.split("/")
            Log.d(TAG, "   路径组件: $pathComponents")

            // Path /video/BV1ab/ splits into "", "video", "BV1ab", "", giving BV1ab; the prefix
            // check is case-sensitive.
            val bvID = pathComponents.firstOrNull { it.startsWith("BV") }
            if (bvID == null) {
                Log.d(TAG, "   ❌ 未找到BV号，返回原URL")
                return urlString
            }

            Log.d(TAG, "   ✅ 找到BV号: $bvID")

            // 构建清理后的URL
            var cleanedURL = "https://www.bilibili.com/video/$bvID"

            // 提取分P参数
            val query = url.query
            if (!query.isNullOrEmpty()) {
                val queryItems = query.split("&")
                Log.d(TAG, "   查询参数: ${queryItems.joinToString(", ")}")

                val pParam = queryItems.firstOrNull { it.startsWith("p=") }
                if (pParam != null) {
                    cleanedURL += "?$pParam"
                    Log.d(TAG, "   ✅ 保留分P参数: $pParam")
                }
            }

            Log.d(TAG, "   清理后URL: $cleanedURL\n")
            cleanedURL
        } catch (e: Exception) {
            // Any parsing failure falls back to the uncleaned string, so extraction still returns
            // a link.
            Log.e(TAG, "   ❌ URL解析失败: ${e.message}")
            urlString
        }
    }

    /**
     * DEBUG模式：模拟检测到B站链接
     */
    private fun simulateDebugBilibiliLink() {
        // Sets the same state a real detection would, with a fixed short link and title, without
        // consulting the stored URL or the last checked text.
        Log.d(TAG, "🧪 DEBUG: 模拟检测到B站链接")
        val bilibiliURL = "https://b23.tv/1xbqRR0"
        val bilibiliTitle = "BBC英语｜一分钟英语 2024.01-04合集｜比六分钟英语更基础的初级英语听力材料"

        Log.d(TAG, "   URL: $bilibiliURL")
        Log.d(TAG, "   标题: $bilibiliTitle")
        Log.d(TAG, "========================================\n")
        detectedVideoURL = bilibiliURL
        detectedVideoTitle = bilibiliTitle
        showVideoLinkAlert = true
    }

    // 避免重复检查同一内容
    private var lastCheckedText: String? = null
}
