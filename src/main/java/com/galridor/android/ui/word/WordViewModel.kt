/*
 * Holds a word list plus loading, refreshing and error flags as state flows for the UI, and fills
 * the list either from a two-level cache or from the repository. fetchWords checks the in-memory
 * cache and then a JSON file on disk, both under the shared CacheManager mutex, and calls the
 * repository only on a miss or a forced refresh. refreshWords always calls the repository. Both
 * write successful results back to memory and disk with an expiry that is effectively never
 * reached. toggleFavorite edits the in-memory list once the repository confirms, and clearCache
 * drops both cache keys.
 */
package com.galridor.android.ui.word

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.model.Word
import com.galridor.android.data.repository.WordRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class WordViewModel(
    private val wordRepository: WordRepository
) : ViewModel() {

    /**
     * Only this class writes the list; observers get the read-only view below.
     */
    private val _words = MutableStateFlow<List<Word>>(emptyList())
    val words: StateFlow<List<Word>> = _words.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * The shared singleton's mutex guards both memoryCache and the cache files, so every read and
     * write of them here happens inside withLock.
     */
    private val cacheManager = CacheManager.getInstance()

    /**
     * 获取单词列表（支持缓存优先）
     * @param favoritesOnly 是否只获取收藏单词
     * @param forceRefresh 是否强制刷新（跳过缓存）
     */
    fun fetchWords(favoritesOnly: Boolean = false, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // favoritesOnly = true gives "words_favorites" and false gives "words_all". These are
            // the same two keys that clearCache removes.
            val cacheKey = "words_${if (favoritesOnly) "favorites" else "all"}"

            // 尝试从缓存读取（先内存，后磁盘）
            if (!forceRefresh) {
                // withLock returns the block's value, so each return@withLock hands cached data
                // straight to cachedWords, and null means a miss.
                val cachedWords: List<Word>? = cacheManager.mutex.withLock {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val memoryEntry = cacheManager.memoryCache.get(cacheKey) as? CacheManager.CacheEntry<List<Word>>
                        // An expired memory entry is left in memoryCache, and the lookup falls
                        // through to the disk file.
                        if (memoryEntry != null && !memoryEntry.isExpired()) {
                            Log.d("CacheManager", "从内存缓存读取: key=$cacheKey")
                            return@withLock memoryEntry.data
                        }
                        val cacheFile = cacheManager.getCacheFile(cacheKey)
                        if (cacheFile.exists()) {
                            val text = cacheFile.readText()
                            // Malformed file text makes decoding throw. The catch below logs it
                            // and reports a miss, so the repository is called instead.
                            val diskEntry = cacheManager.json.decodeFromString<CacheManager.CacheEntry<List<Word>>>(text)
                            if (!diskEntry.isExpired()) {
                                // A valid disk entry is promoted to memory, so the next lookup
                                // skips file I/O.
                                cacheManager.memoryCache.put(cacheKey, diskEntry)
                                Log.d("CacheManager", "从磁盘缓存读取: key=$cacheKey")
                                return@withLock diskEntry.data
                            }
                            // Deleting the expired file stops later calls from parsing it again.
                            cacheFile.delete()
                            Log.d("CacheManager", "缓存已过期并删除: key=$cacheKey")
                        }
                        Log.d("CacheManager", "缓存未找到: key=$cacheKey")
                        null
                    } catch (e: Exception) {
                        Log.e("CacheManager", "读取缓存失败: key=$cacheKey", e)
                        null
                    }
                }
                if (cachedWords != null) {
                    _words.value = cachedWords
                    // A cache hit returns before the repository call, so the loading flag must be
                    // cleared here; the also block further down is never reached.
                    _isLoading.value = false
                    Log.d("WordViewModel", "从缓存加载单词: ${cachedWords.size}个")
                    return@launch
                }
            }

            // 从API获取
            wordRepository.getUserWords(favoritesOnly)
                .onSuccess { wordList ->
                    _words.value = wordList
                    // 保存到缓存（永久缓存，除非用户手动刷新）
                    cacheManager.mutex.withLock {
                        try {
                            val now = System.currentTimeMillis()
                            val ttl = Long.MAX_VALUE
                            // 避免相加溢出
                            val expiryTime = if (now > Long.MAX_VALUE - ttl) Long.MAX_VALUE else now + ttl
                            val entry = CacheManager.CacheEntry(wordList, expiryTime)
                            // The memory cache is updated before the file write. If writing fails,
                            // memory still holds the entry while the disk does not, and the
                            // failure is only logged.
                            cacheManager.memoryCache.put(cacheKey, entry)
                            val text = cacheManager.json.encodeToString(entry)
                            cacheManager.getCacheFile(cacheKey).writeText(text)
                            Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiryTime")
                        } catch (e: Exception) {
                            Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                        }
                    }
                    Log.d("WordViewModel", "加载单词成功并缓存: ${wordList.size}个")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "加载失败"
                    Log.e("WordViewModel", "加载单词失败", error)
                }
                .also {
                    // also runs after either onSuccess or onFailure, so the loading flag is
                    // cleared on both outcomes.
                    _isLoading.value = false
                }
        }
    }

    /**
     * 刷新单词列表（强制从API获取）
     */
    fun refreshWords(favoritesOnly: Boolean = false) {
        viewModelScope.launch {
            // A separate flag from isLoading lets the UI tell a refresh apart from the initial
            // load.
            _isRefreshing.value = true
            _errorMessage.value = null

            val cacheKey = "words_${if (favoritesOnly) "favorites" else "all"}"

            // No cache read happens here. The repository result overwrites both cache layers on
            // success, and on failure the current list and cache stay unchanged.
            wordRepository.getUserWords(favoritesOnly)
                .onSuccess { wordList ->
                    _words.value = wordList
                    // 更新缓存
                    cacheManager.mutex.withLock {
                        try {
                            val now = System.currentTimeMillis()
                            val ttl = Long.MAX_VALUE
                            // 避免相加溢出
                            val expiryTime = if (now > Long.MAX_VALUE - ttl) Long.MAX_VALUE else now + ttl
                            val entry = CacheManager.CacheEntry(wordList, expiryTime)
                            cacheManager.memoryCache.put(cacheKey, entry)
                            val text = cacheManager.json.encodeToString(entry)
                            cacheManager.getCacheFile(cacheKey).writeText(text)
                            Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiryTime")
                        } catch (e: Exception) {
                            Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                        }
                    }
                    Log.d("WordViewModel", "刷新单词成功: ${wordList.size}个")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "刷新失败"
                    Log.e("WordViewModel", "刷新单词失败", error)
                }
                .also {
                    _isRefreshing.value = false
                }
        }
    }

    /**
     * 切换收藏状态
     */
    fun toggleFavorite(wordText: String) {
        viewModelScope.launch {
            val word = _words.value.find { it.text == wordText }
            // A word not found in the current list is sent to the repository as not favourite.
            val currentFavorite = word?.isFavorite ?: false

            wordRepository.toggleFavorite(wordText, currentFavorite)
                .onSuccess { newFavoriteState ->
                    // 更新列表中的收藏状态
                    _words.value = _words.value.map {
                        if (it.text == wordText) {
                            Word(
                                id = it.id,
                                text = it.text,
                                phonetic = it.phonetic,
                                ukPhonetic = it.ukPhonetic,
                                usPhonetic = it.usPhonetic,
                                translation = it.translation,
                                hasAudio = it.hasAudio,
                                frequency = it.frequency,
                                isFavorite = newFavoriteState,
                                createdAt = it.createdAt
                            )
                        } else {
                            it
                        }
                    }
                    Log.d("WordViewModel", "收藏状态更新: $wordText -> $newFavoriteState")
                }
                .onFailure { error ->
                    _errorMessage.value = error.message ?: "操作失败"
                    Log.e("WordViewModel", "切换收藏失败: ${error.message}")
                }
        }
    }

    /**
     * Resets the error flow so a shown message can be dismissed.
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * 清除单词缓存
     */
    fun clearCache() {
        viewModelScope.launch {
            // Both keys are removed whichever list is displayed, and _words keeps its current
            // contents until the next fetch.
            cacheManager.remove("words_all")
            cacheManager.remove("words_favorites")
            Log.d("WordViewModel", "单词缓存已清除")
        }
    }
}
