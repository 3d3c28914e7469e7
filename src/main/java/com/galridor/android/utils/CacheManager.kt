/*
 * A two-level key-value cache. Each entry lives in an in-memory map and as a JSON file in a
 * subdirectory of the app's cache directory. get checks memory first, then falls back to the file:
 * a fresh file entry is copied back into memory, and an expired one is deleted. Every public
 * operation runs under the single Mutex, so memory and files change together. Expiry is stored in
 * each CacheEntry as an absolute millisecond timestamp. The one instance comes from the companion
 * object, and init must run before getInstance.
 */
package com.galridor.android.utils

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * 缓存管理器
 *
 * 功能：
 * - 内存缓存（快速访问）
 * - 持久化缓存（文件存储）
 * - 自动过期机制（默认30分钟）
 * - 线程安全（Mutex同步）
 */
class CacheManager private constructor(private val context: Context) {

    /**
     * 内存缓存
     */
    @PublishedApi
    internal val memoryCache = mutableMapOf<String, CacheEntry<out Any>>()

    /**
     * 同步锁 - 保证线程安全
     */
    @PublishedApi
    internal val mutex = Mutex()

    /**
     * JSON序列化工具
     * 用于持久化缓存到文件
     */
    @PublishedApi
    internal val json = Json {
        // ignoreUnknownKeys lets decoding skip fields in a file that CacheEntry does not declare,
        // and encodeDefaults writes every property even when it holds its default.
        ignoreUnknownKeys = true
        prettyPrint = false
        isLenient = true
        encodeDefaults = true
    }

    /**
     * 缓存目录
     */
    @PublishedApi
    internal val cacheDir: File by lazy {
        // Resolved once, on first access through getCacheFile or a directory listing; the
        // directory is created only when absent.
        File(context.cacheDir, CACHE_DIR).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * 保存缓存
     *
     * @param key 缓存键
     * @param data 缓存数据
     * @param expiryTimeMillis 过期时间（相对时间），默认30分钟
     */
    suspend inline fun <reified T : Any> put(
        key: String,
        data: T,
        expiryTimeMillis: Long = 30 * 60 * 1000L
    ) {
        // Memory is updated before the file is written, so if encoding or writing throws, the
        // catch only logs and the new memory entry stays readable by get.
        mutex.withLock {
            try {
                // Stored as an absolute timestamp. With the default of 30 * 60 * 1000 = 1,800,000
                // ms, an entry saved at time t expires after t + 1,800,000; Long.MAX_VALUE never
                // expires instead of overflowing.
                val now = System.currentTimeMillis()
                val expiryTime = if (expiryTimeMillis > Long.MAX_VALUE - now) Long.MAX_VALUE else now + expiryTimeMillis
                val cacheEntry = CacheEntry(data, expiryTime)

                // 1. 更新内存缓存
                memoryCache[key] = cacheEntry

                // 2. 持久化到文件
                val file = getCacheFile(key)
                // Encoding needs T's serializer at the call site, which is why put and get are
                // inline reified and the members they touch are marked @PublishedApi.
                val content = json.encodeToString(cacheEntry)
                file.writeText(content)

                Log.d(TAG, "缓存已保存: key=$key, 过期时间=$expiryTime")
            } catch (e: Exception) {
                Log.e(TAG, "保存缓存失败: key=$key", e)
            }
        }
    }

    /**
     * 读取缓存
     *
     * @param key 缓存键
     * @return 缓存数据，不存在或已过期返回null
     */
    suspend inline fun <reified T : Any> get(key: String): T? = mutex.withLock {
        // Because withLock is inline, the returns below leave get itself while the lock is still
        // released.
        try {
            // 1. 先从内存缓存读取
            val memoryEntry = memoryCache[key] as? CacheEntry<T>
            // An expired memory entry is not removed here; it is bypassed and the file is
            // consulted instead.
            if (memoryEntry != null && !memoryEntry.isExpired()) {
                Log.d(TAG, "从内存缓存读取: key=$key")
                return memoryEntry.data
            }

            // 2. 从文件读取
            val file = getCacheFile(key)
            if (file.exists()) {
                val content = file.readText()
                // A file written for a different type, or corrupt content, makes decoding throw,
                // and the catch below turns that into null.
                val entry = json.decodeFromString<CacheEntry<T>>(content)

                // 3. 检查是否过期
                if (!entry.isExpired()) {
                    // 4. 回填内存缓存
                    memoryCache[key] = entry
                    Log.d(TAG, "从磁盘缓存读取: key=$key")
                    return entry.data
                } else {
                    // 5. 删除过期缓存
                    file.delete()
                    Log.d(TAG, "缓存已过期并删除: key=$key")
                }
            }

            Log.d(TAG, "缓存未找到: key=$key")
            null
        } catch (e: Exception) {
            Log.e(TAG, "读取缓存失败: key=$key", e)
            null
        }
    }

    /**
     * 检查缓存是否存在且未过期
     *
     * @param key 缓存键
     * @return 存在且未过期返回true
     */
    suspend fun has(key: String): Boolean = mutex.withLock {
        // 1. 检查内存缓存
        val memoryEntry = memoryCache[key]
        // The payload type is unknown here. The file's data is therefore decoded as JsonElement,
        // so expiry can be checked for any stored type. Unlike get, has neither refills memory nor
        // deletes expired files.
        if (memoryEntry != null && !memoryEntry.isExpired()) {
            return true
        }

        // 2. 检查文件
        val file = getCacheFile(key)
        if (file.exists()) {
            try {
                val content = file.readText()
                val entry = json.decodeFromString<CacheEntry<JsonElement>>(content)
                return !entry.isExpired()
            } catch (e: Exception) {
                Log.e(TAG, "检查缓存失败: key=$key", e)
                return false
            }
        }

        false
    }

    /**
     * 删除单个缓存
     *
     * @param key 缓存键
     */
    suspend fun remove(key: String) {
        // Deleting a missing file just returns false, so removing an absent key changes nothing
        // except the log.
        mutex.withLock {
            // 1. 从内存缓存删除
            memoryCache.remove(key)

            // 2. 从文件缓存删除
            getCacheFile(key).delete()

            Log.d(TAG, "缓存已删除: key=$key")
        }
    }

    /**
     * 清空所有缓存
     */
    suspend fun clear() {
        mutex.withLock {
            // 1. 清空内存缓存
            memoryCache.clear()

            // 2. 清空文件缓存
            cacheDir.listFiles()?.forEach { it.delete() }

            Log.d(TAG, "所有缓存已清空")
        }
    }

    /**
     * 清理过期缓存
     */
    suspend fun clearExpired() {
        mutex.withLock {
            // 1. 清理内存缓存
            val expiredKeys = memoryCache.filter { (_, entry) ->
                entry.isExpired()
            }.keys

            expiredKeys.forEach { memoryCache.remove(it) }

            // 2. 清理文件缓存
            cacheDir.listFiles()?.forEach { file ->
                try {
                    val content = file.readText()
                    val entry = json.decodeFromString<CacheEntry<JsonElement>>(content)
                    if (entry.isExpired()) {
                        file.delete()
                    }
                } catch (e: Exception) {
                    // 如果文件损坏，直接删除
                    file.delete()
                }
            }

            // The count covers only memory entries, not deleted files.
            Log.d(TAG, "过期缓存已清理: ${expiredKeys.size}个")
        }
    }

    /**
     * 获取缓存统计信息
     *
     * @return 缓存统计（内存缓存数、文件缓存数、总大小）
     */
    suspend fun getCacheStats(): CacheStats = mutex.withLock {
        // Counts every file in the directory, including expired ones not yet cleaned.
        val files = cacheDir.listFiles() ?: emptyArray()
        val totalSize = files.sumOf { it.length() }

        CacheStats(
            memoryCount = memoryCache.size,
            diskCount = files.size,
            totalSizeBytes = totalSize
        )
    }

    /**
     * 获取缓存文件
     */
    @PublishedApi
    internal fun getCacheFile(key: String): File {
        // 使用key的哈希值作为文件名，避免特殊字符
        val fileName = key.hashCode().toString()
        return File(cacheDir, fileName)
    }

    /**
     * 缓存条目数据类
     */
    @Serializable
    data class CacheEntry<T : Any>(
        val data: T,
        val expiryTime: Long // 绝对时间戳（毫秒）
    ) {
        fun isExpired(): Boolean {
            // The comparison is strict, so an entry is still valid at exactly its expiryTime.
            return System.currentTimeMillis() > expiryTime
        }
    }

    /**
     * 缓存统计信息
     */
    data class CacheStats(
        val memoryCount: Int,
        val diskCount: Int,
        val totalSizeBytes: Long
    ) {
        /**
         * For example, 2,048 bytes gives 2.0 KB and 0.001953125 MB.
         */
        val totalSizeKB: Double get() = totalSizeBytes / 1024.0
        val totalSizeMB: Double get() = totalSizeKB / 1024.0
    }

    companion object {
        @PublishedApi
        internal const val TAG = "CacheManager"

        @PublishedApi
        internal const val CACHE_DIR = "app_cache"

        /**
         * 单例实例
         */
        @Volatile
        private var instance: CacheManager? = null

        /**
         * 初始化单例
         */
        fun init(context: Context) {
            // Double-checked locking on the @Volatile field: only the first call creates the
            // manager, and later calls are ignored whatever context they pass.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CacheManager(context.applicationContext)
                        Log.d(TAG, "CacheManager初始化成功")
                    }
                }
            }
        }

        /**
         * 获取单例
         */
        fun getInstance(): CacheManager {
            // Calling this before init throws IllegalStateException instead of returning null.
            return instance ?: throw IllegalStateException(
                "CacheManager未初始化！请在Application中调用CacheManager.init(context)"
            )
        }
    }
}
