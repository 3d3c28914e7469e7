/*
 * Holds the phrase list screen state as StateFlows and loads phrases through a two-level cache (an
 * in-memory map, then a JSON file on disk) before falling back to the repository. fetchPhrases
 * reads the cache under the shared CacheManager mutex and calls getUserPhrases only on a miss or
 * when forceRefresh is set. Successful repository loads write the list back to both levels.
 * refreshPhrases never reads the cache, and toggleFavorite and deletePhrase patch the published
 * list in place. Cache keys are "phrases_favorites" and "phrases_all", and deletePhrase and
 * clearCache remove both.
 */
package com.galridor.android.ui.phrase

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.model.Phrase
import com.galridor.android.data.repository.PhraseRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class PhraseViewModel(
    private val phraseRepository: PhraseRepository
) : ViewModel() {

    private val _phrases = MutableStateFlow<List<Phrase>>(emptyList())
    val phrases: StateFlow<List<Phrase>> = _phrases

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Starts true to match the load in init. fetchPhrases sets it before any suspension, so it
     * holds the most recently requested filter, which the stale-load check, toggleFilter and
     * refreshPhrases read.
     */
    private val _showFavoritesOnly = MutableStateFlow(true)
    val showFavoritesOnly: StateFlow<Boolean> = _showFavoritesOnly

    /**
     * The singleton's mutex, memoryCache, json and getCacheFile are used directly here, so the
     * read and write blocks below lock that mutex themselves.
     */
    private val cacheManager = CacheManager.getInstance()

    init {
        // 默认加载收藏的短语
        fetchPhrases(favoritesOnly = true)
    }

    /**
     * Each call launches its own coroutine, so two calls can overlap, and the filter check after
     * the repository call decides which result is shown.
     */
    fun fetchPhrases(favoritesOnly: Boolean, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            _showFavoritesOnly.value = favoritesOnly

            // 1. 生成缓存键
            val cacheKey = "phrases_${if (favoritesOnly) "favorites" else "all"}"

            // 2. 尝试从缓存读取（除非强制刷新）
            if (!forceRefresh) {
                // The lambda yields the cached list or null, leaving through return@withLock on a
                // hit. Holding the lock keeps a concurrent save from interleaving with the memory
                // check and file read.
                val cachedData = cacheManager.mutex.withLock {
                    try {
                        // 先检查内存缓存
                        @Suppress("UNCHECKED_CAST")
                        val memEntry = cacheManager.memoryCache[cacheKey] as? CacheManager.CacheEntry<List<Phrase>>
                        if (memEntry != null && !memEntry.isExpired()) {
                            Log.d("CacheManager", "从内存缓存读取: key=$cacheKey")
                            return@withLock memEntry.data
                        }

                        // 检查磁盘缓存
                        val cacheFile = cacheManager.getCacheFile(cacheKey)
                        if (cacheFile.exists()) {
                            val jsonContent = cacheFile.readText()
                            val diskEntry = cacheManager.json.decodeFromString<CacheManager.CacheEntry<List<Phrase>>>(
                                jsonContent
                            )
                            if (!diskEntry.isExpired()) {
                                // A valid disk hit is promoted into memory so the next read skips
                                // the file.
                                cacheManager.memoryCache[cacheKey] = diskEntry
                                Log.d("CacheManager", "从磁盘缓存读取: key=$cacheKey")
                                return@withLock diskEntry.data
                            } else {
                                // Only the disk copy is deleted on expiry; a miss follows and the
                                // list is reloaded from the repository.
                                cacheFile.delete()
                                Log.d("CacheManager", "缓存已过期并删除: key=$cacheKey")
                            }
                        }

                        Log.d("CacheManager", "缓存未找到: key=$cacheKey")
                        null
                    } catch (e: Exception) {
                        // Any read or decode failure is treated as a miss, so a corrupt file falls
                        // through to the repository instead of failing the load, and a later
                        // successful save overwrites it.
                        Log.e("CacheManager", "读取缓存失败: key=$cacheKey", e)
                        null
                    }
                }

                // A hit returns before the repository is called, so cached data stays on screen
                // until forceRefresh or refreshPhrases reloads it.
                if (cachedData != null) {
                    _phrases.value = cachedData
                    _isLoading.value = false
                    Log.d("PhraseViewModel", "从缓存加载短语: ${cachedData.size}个")
                    return@launch
                }
            }

            // 3. 从仓库加载
            val result = phraseRepository.getUserPhrases(favoritesOnly)
            // A load for a filter that has been switched away from since is dropped; the load for
            // the current filter publishes the list.
            if (_showFavoritesOnly.value != favoritesOnly) return@launch
            result.fold(
                onSuccess = { data ->
                    _phrases.value = data

                    // 4. 保存到缓存
                    cacheManager.mutex.withLock {
                        val expiration = Long.MAX_VALUE // 永久缓存（当前时间加 Long.MAX_VALUE 会溢出）
                        try {
                            // The same entry goes to memory and disk. Memory is updated first, so
                            // if encoding or writeText throws, the in-memory copy still holds the
                            // new list.
                            val entry = CacheManager.CacheEntry(data, expiration)

                            // 保存到内存
                            cacheManager.memoryCache[cacheKey] = entry

                            // 保存到磁盘
                            val jsonString = cacheManager.json.encodeToString(entry)
                            cacheManager.getCacheFile(cacheKey).writeText(jsonString)
                            Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiration")
                        } catch (e: Exception) {
                            Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                        }
                    }

                    Log.d("PhraseViewModel", "加载短语成功并缓存: ${data.size}个")
                    _isLoading.value = false
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "加载失败"
                    Log.e("PhraseViewModel", "加载短语失败", error)
                    _isLoading.value = false
                }
            )
        }
    }

    /**
     * Flips the last requested filter without forceRefresh. For example, from true it calls
     * fetchPhrases(false), which serves "phrases_all" from cache if present.
     */
    fun toggleFilter() {
        fetchPhrases(!_showFavoritesOnly.value)
    }

    /**
     * Reports progress through isRefreshing rather than isLoading. The cache is skipped and then
     * rewritten with the fresh result.
     */
    fun refreshPhrases() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorMessage.value = null

            // The filter is captured before the suspending call, so the result is cached under the
            // key it was loaded for even if the filter changes meanwhile.
            val showFavoritesOnly = _showFavoritesOnly.value

            // 生成缓存键
            val cacheKey = "phrases_${if (showFavoritesOnly) "favorites" else "all"}"

            // 重新加载当前筛选状态的短语
            val result = phraseRepository.getUserPhrases(showFavoritesOnly)

            result.fold(
                onSuccess = { data ->
                    _phrases.value = data

                    // 更新缓存
                    cacheManager.mutex.withLock {
                        val expiration = Long.MAX_VALUE // 永久缓存（当前时间加 Long.MAX_VALUE 会溢出）
                        try {
                            val entry = CacheManager.CacheEntry(data, expiration)

                            // 保存到内存
                            cacheManager.memoryCache[cacheKey] = entry

                            // 保存到磁盘
                            val jsonString = cacheManager.json.encodeToString(entry)
                            cacheManager.getCacheFile(cacheKey).writeText(jsonString)
                            Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiration")
                        } catch (e: Exception) {
                            Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                        }
                    }

                    Log.d("PhraseViewModel", "刷新短语成功: ${data.size}个")
                    _isRefreshing.value = false
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "刷新失败"
                    Log.e("PhraseViewModel", "刷新短语失败", error)
                    _isRefreshing.value = false
                }
            )
        }
    }

    /**
     * Only the published list is patched. The cache entries keep the old isFavorite value until
     * the next repository load, and an unfavorited phrase stays in the favorites view with
     * isFavorite false.
     */
    fun toggleFavorite(phraseId: Int) {
        viewModelScope.launch {
            val result = phraseRepository.toggleFavorite(phraseId)
            result.fold(
                onSuccess = { isFavorite ->
                    // 更新本地列表中的收藏状态
                    _phrases.value = _phrases.value.map {
                        if (it.id == phraseId) it.copy(isFavorite = isFavorite) else it
                    }
                    Log.d("PhraseViewModel", "收藏状态更新: $phraseId -> $isFavorite")
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "操作失败"
                    Log.e("PhraseViewModel", "切换收藏失败: ${error.message}")
                }
            )
        }
    }

    /**
     * Rebuilds the phrase positionally with every field but isFavorite, so the argument order must
     * match Phrase's constructor.
     */
    private fun Phrase.copy(isFavorite: Boolean): Phrase {
        return Phrase(id, text, meaning, example, phraseType, difficulty, isFavorite, createdAt, videoCount)
    }
    
    fun clearError() {
        _errorMessage.value = null
    }
    
    /**
     * 删除短语
     */
    fun deletePhrase(phraseId: Int, onComplete: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            val result = phraseRepository.deletePhrase(phraseId)
            result.fold(
                onSuccess = {
                    // 从列表中移除
                    _phrases.value = _phrases.value.filter { it.id != phraseId }
                    
                    // 清除缓存
                    cacheManager.remove("phrases_all")
                    cacheManager.remove("phrases_favorites")
                    
                    Log.d("PhraseViewModel", "✅ 短语删除成功: ID=$phraseId")
                    onComplete(true)
                },
                onFailure = { error ->
                    _errorMessage.value = "删除短语失败，请稍后重试"
                    Log.e("PhraseViewModel", "❌ 删除短语失败: ${error.message}")
                    onComplete(false)
                }
            )
        }
    }

    /**
     * Removes both cached lists but leaves _phrases untouched, so the shown list stays until the
     * next load.
     */
    fun clearCache() {
        viewModelScope.launch {
            cacheManager.remove("phrases_all")
            cacheManager.remove("phrases_favorites")
            Log.d("PhraseViewModel", "短语缓存已清除")
        }
    }
}
