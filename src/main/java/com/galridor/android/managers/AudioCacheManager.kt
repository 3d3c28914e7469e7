/*
 * Downloads audio from a URL into an app cache folder and returns the local file, reusing an
 * earlier download when a non-empty file for that URL already exists. Both getAudioFile and
 * getCachedFile derive the file name from the URL's MD5 hash, so they always look at the same
 * file. On a cache miss, getAudioFile calls downloadAudio, which streams the response in 8 KB
 * chunks and reports progress. If copying fails, the partial file is removed. One shared instance,
 * built on the application context, comes from getInstance.
 */
package com.galridor.android.managers

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 音频缓存管理器
 * 负责下载并缓存音频文件
 */
class AudioCacheManager(private val context: Context) {

    companion object {
        private const val TAG = "AudioCacheManager"
        private const val CACHE_DIR_NAME = "audio_cache"

        @Volatile
        private var instance: AudioCacheManager? = null

        fun getInstance(context: Context): AudioCacheManager {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance, and @Volatile makes the stored instance visible to other threads.
            return instance ?: synchronized(this) {
                // Keeps the application context rather than whichever context the caller passed
                // in.
                instance ?: AudioCacheManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * The folder is created on first access, not at construction.
     */
    private val cacheDir: File by lazy {
        File(context.cacheDir, CACHE_DIR_NAME).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * 获取音频文件（优先从本地缓存加载）
     * @param audioUrl 音频URL
     * @param progressCallback 下载进度回调 (0.0 - 1.0)
     * @return 本地音频文件
     */
    suspend fun getAudioFile(
        audioUrl: String,
        progressCallback: (Double) -> Unit = {}
    ): Result<File> = withContext(Dispatchers.IO) {
        // Exceptions from hashing or downloading are caught below and returned as Result.failure
        // instead of being thrown to the caller.
        try {
            val cacheFileName = generateCacheFileName(audioUrl)
            val cachedFile = File(cacheDir, cacheFileName)

            // 检查缓存
            if (cachedFile.exists() && cachedFile.length() > 0) {
                // A zero-length file counts as not cached. A hit reports progress 1.0 once, so
                // callers still see completion.
                Log.d(TAG, "✅ 音频已缓存: ${cachedFile.path}")
                progressCallback(1.0)
                return@withContext Result.success(cachedFile)
            }

            // 下载音频
            Log.d(TAG, "📥 开始下载音频: $audioUrl")
            downloadAudio(audioUrl, cachedFile, progressCallback)
            Log.d(TAG, "✅ 音频下载完成: ${cachedFile.path}")

            Result.success(cachedFile)
        } catch (e: Exception) {
            Log.e(TAG, "❌ 音频下载失败: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * 下载音频文件
     */
    private suspend fun downloadAudio(
        audioUrl: String,
        targetFile: File,
        progressCallback: (Double) -> Unit
    ) = withContext(Dispatchers.IO) {
        val connection = URL(audioUrl).openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        connection.connect()

        // This is -1 when the server sends no length, and then no progress is reported. For
        // example, 4096 of 16384 bytes gives 0.25.
        val totalBytes = connection.contentLength
        val inputStream = connection.inputStream
        // The finally block below is not reached yet, so a failure to open the file releases the
        // stream and connection here.
        val outputStream = try {
            FileOutputStream(targetFile)
        } catch (e: Exception) {
            inputStream.close()
            connection.disconnect()
            throw e
        }

        val buffer = ByteArray(8192)
        var downloadedBytes = 0L
        var bytesRead: Int

        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                downloadedBytes += bytesRead
                outputStream.write(buffer, 0, bytesRead)

                if (totalBytes > 0) {
                    val progress = downloadedBytes.toDouble() / totalBytes.toDouble()
                    progressCallback(progress)
                }
            }
            outputStream.flush()
        } catch (e: Exception) {
            // 删除未下载完的文件，避免被当作已缓存
            targetFile.delete()
            // Rethrown so getAudioFile returns a failure.
            throw e
        } finally {
            outputStream.close()
            inputStream.close()
            connection.disconnect()
        }
    }

    /**
     * 生成缓存文件名（使用URL的MD5哈希）
     */
    private fun generateCacheFileName(audioUrl: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val digest = md5.digest(audioUrl.toByteArray())
        // The 16 digest bytes become 32 lowercase hex characters, followed by ".mp3".
        return digest.joinToString("") { "%02x".format(it) } + ".mp3"
    }

    /**
     * 获取缓存文件（如果存在）
     */
    fun getCachedFile(audioUrl: String): File? {
        val cacheFileName = generateCacheFileName(audioUrl)
        val cachedFile = File(cacheDir, cacheFileName)
        return if (cachedFile.exists() && cachedFile.length() > 0) {
            cachedFile
        } else {
            null
        }
    }

    /**
     * 清理所有缓存
     */
    fun clearCache() {
        // Deletes the folder's direct entries. If listing fails, listFiles returns null and
        // nothing is deleted.
        cacheDir.listFiles()?.forEach { it.delete() }
        Log.d(TAG, "🗑️ 缓存已清理")
    }

    /**
     * 获取缓存大小（字节）
     */
    fun getCacheSize(): Long {
        // Adds the lengths of the direct entries and returns 0 when the folder cannot be listed.
        return cacheDir.listFiles()?.sumOf { it.length() } ?: 0L
    }
}
