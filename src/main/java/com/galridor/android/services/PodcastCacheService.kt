/*
 * Downloads podcast episode audio into app-private storage and tracks each episode with its own
 * JSON metadata file. cacheAudio streams the audio to a .part file, renames it to uuid.mp3, then
 * writes uuid.json. An episode counts as cached only when both files exist, so an unfinished
 * download is not reported as cached. getInstance shares one instance for each application
 * context, and currentCall holds the running download so cancelDownload can abort it.
 */
package com.galridor.android.services

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 缓存的字幕行（秒）
 */
@Serializable
data class CachedSubtitle(
    val text: String,
    val startTime: Double,
    val endTime: Double
)

/**
 * 缓存文件信息（存储页面列表用）
 */
data class CacheFileInfo(
    val episodeUuid: String,
    val title: String,
    val url: String,
    val file: File,
    val size: Long,
    val cachedAt: Long
)

/**
 * 播客音频永久缓存：每个剧集一个音频文件 + 一个元数据 JSON
 */
class PodcastCacheService private constructor(private val context: Context) {

    /**
     * The getter recreates the directory on every access, so later file operations still work
     * after it has been deleted.
     */
    private val cacheDir: File get() = File(context.filesDir, "podcast_cache").apply { mkdirs() }

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Holds only the most recently started download; that is the one cancelDownload reaches.
     */
    @Volatile
    private var currentCall: Call? = null

    private fun audioFile(episodeUuid: String) = File(cacheDir, "$episodeUuid.mp3")
    private fun metadataFile(episodeUuid: String) = File(cacheDir, "$episodeUuid.json")

    fun isCached(episodeUuid: String): Boolean = getCachedFile(episodeUuid) != null

    /**
     * 已缓存的音频文件，没有时返回 null
     */
    fun getCachedFile(episodeUuid: String): File? =
        audioFile(episodeUuid).takeIf { it.exists() && metadataFile(episodeUuid).exists() }

    /**
     * 下载音频到缓存，进度 0..1
     */
    suspend fun cacheAudio(
        audioUrl: String,
        episodeUuid: String,
        title: String,
        onProgress: (Double) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        val target = audioFile(episodeUuid)
        // Bytes go to the .part file first, so a partial download never carries the .mp3 name.
        val part = File(cacheDir, "$episodeUuid.part")
        try {
            Log.d("PodcastCache", "📥 开始缓存: $title")
            val call = client.newCall(Request.Builder().url(audioUrl).build())
            currentCall = call
            call.execute().use { response ->
                if (!response.isSuccessful) throw Exception("下载失败: HTTP ${response.code}")
                val body = response.body ?: throw Exception("响应体为空")
                // contentLength is -1 when unknown; then no progress is reported until the final
                // 1.0.
                val total = body.contentLength()
                var read = 0L
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            // For example, 4096 of 16384 bytes reports 0.25.
                            if (total > 0) onProgress(read.toDouble() / total)
                        }
                    }
                }
            }
            // renameTo returns false instead of throwing, hence this explicit check.
            if (!part.renameTo(target)) throw Exception("保存缓存失败")
            metadataFile(episodeUuid).writeText(
                json.encodeToString(PodcastCacheMetadata(title, audioUrl, episodeUuid, System.currentTimeMillis()))
            )
            onProgress(1.0)
            Log.d("PodcastCache", "✅ 缓存完成: ${target.path}")
            Result.success(target)
        } catch (e: Exception) {
            // Removes any partial file; a cancelled OkHttp call throws an IOException during the
            // read and also ends up here.
            part.delete()
            Log.e("PodcastCache", "❌ 缓存失败: ${e.message}", e)
            Result.failure(e)
        } finally {
            // Cleared on every exit, so cancelDownload does nothing once this download has
            // finished.
            currentCall = null
        }
    }

    fun cancelDownload() {
        currentCall?.cancel()
    }

    fun deleteCache(episodeUuid: String) {
        audioFile(episodeUuid).delete()
        metadataFile(episodeUuid).delete()
        Log.d("PodcastCache", "🗑️ 已删除缓存: $episodeUuid")
    }

    /**
     * Starts from the metadata files. Entries whose JSON cannot be read or whose audio is missing
     * are dropped, and the newest cachedAt comes first.
     */
    fun getAllCachedFiles(): List<CacheFileInfo> =
        cacheDir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().mapNotNull { meta ->
            val metadata = runCatching { json.decodeFromString<PodcastCacheMetadata>(meta.readText()) }.getOrNull()
            val file = metadata?.let { audioFile(it.episodeUuid) }
            if (metadata == null || file == null || !file.exists()) null
            else CacheFileInfo(metadata.episodeUuid, metadata.title, metadata.url, file, file.length(), metadata.cachedAt)
        }.sortedByDescending { it.cachedAt }

    /**
     * Counts every file in the directory, including metadata files and any .part file.
     */
    fun getCacheSize(): Long = cacheDir.listFiles().orEmpty().sumOf { it.length() }

    fun clearAllCache() {
        cacheDir.listFiles().orEmpty().forEach { it.delete() }
        Log.d("PodcastCache", "🗑️ 已清空全部缓存")
    }

    companion object {
        @Volatile
        private var instance: PodcastCacheService? = null

        /**
         * Under the lock, reuses the stored instance only if it was built for this application
         * context; otherwise it creates and stores a new one.
         */
        fun getInstance(context: Context): PodcastCacheService = synchronized(this) {
            instance?.takeIf { it.context == context.applicationContext }
                ?: PodcastCacheService(context.applicationContext).also { instance = it }
        }
    }
}
