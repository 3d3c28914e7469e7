/*
 * Holds the user's sentence list as state flows and fills it from a cache entry or from the
 * repository. fetchSentences runs once on construction and reads the cache first unless it is
 * forced. refreshSentences always calls the repository. deleteSentence changes the list only after
 * the repository reports success. Each successful load or delete writes the current list back
 * under one key, with Long.MAX_VALUE as the lifetime argument, so the cache stays in step with the
 * shown list.
 */
package com.galridor.android.ui.sentence

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.model.Sentence
import com.galridor.android.data.repository.SentenceRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SentenceViewModel(
    private val sentenceRepository: SentenceRepository,
) : ViewModel() {
    private val _sentences = MutableStateFlow<List<Sentence>>(emptyList())
    val sentences: StateFlow<List<Sentence>> = _sentences

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * All cache calls below use the single key "sentences_all", so they read, replace and remove
     * one shared entry.
     */
    private val cacheManager = CacheManager.getInstance()

    init {
        // Starts the first load with forceRefresh false, so a cached list is shown without a
        // repository call.
        fetchSentences()
    }

    /**
     * 加载句子列表（支持缓存）
     * @param forceRefresh 是否强制刷新，跳过缓存
     */
    fun fetchSentences(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears any earlier error before the attempt so an old message is not shown next to
            // the new result.
            _errorMessage.value = null

            val cacheKey = "sentences_all"

            // 检查缓存（除非强制刷新）
            var cached: List<Sentence>? = null
            if (!forceRefresh) {
                cached = cacheManager.get<List<Sentence>>(cacheKey)
            }

            // On a cache hit the repository is never called, and isLoading must be reset here
            // because the early return skips the reset at the end.
            if (cached != null) {
                _sentences.value = cached
                _isLoading.value = false
                Log.d("SentenceViewModel", "从缓存加载句子: ${cached.size}个")
                return@launch
            }

            // 从API加载
            val result = sentenceRepository.getUserSentences()

            // On failure the current list is left unchanged, and a null exception message falls
            // back to a fixed text.
            result.fold(
                onSuccess = { sentences ->
                    _sentences.value = sentences

                    // 缓存句子（永久有效，除非用户主动刷新）
                    cacheManager.put(cacheKey, sentences,  Long.MAX_VALUE)

                    Log.d("SentenceViewModel", "加载句子成功并缓存: ${sentences.size}个")
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "加载失败"
                    Log.e("SentenceViewModel", "加载句子失败", error)
                }
            )

            _isLoading.value = false
        }
    }

    /**
     * 刷新句子列表（强制刷新，更新缓存）
     */
    fun refreshSentences() {
        viewModelScope.launch {
            // Uses its own flag rather than isLoading and never reads the cache, so only the
            // repository result can replace the list.
            _isRefreshing.value = true
            _errorMessage.value = null

            val cacheKey = "sentences_all"

            // 强制从API加载
            val result = sentenceRepository.getUserSentences()

            result.fold(
                onSuccess = { sentences ->
                    _sentences.value = sentences

                    // 更新缓存（永久有效）
                    cacheManager.put(cacheKey, sentences, Long.MAX_VALUE)

                    Log.d("SentenceViewModel", "刷新句子成功: ${sentences.size}个")
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "刷新失败"
                    Log.e("SentenceViewModel", "刷新句子失败", error)
                }
            )

            _isRefreshing.value = false
        }
    }

    /**
     * 删除句子
     */
    fun deleteSentence(sentenceId: Int) {
        viewModelScope.launch {
            val result = sentenceRepository.deleteSentence(sentenceId)

            // Filtering drops every entry with this id; an id not in the list leaves it unchanged,
            // but the cache is still rewritten.
            result.fold(
                onSuccess = {
                    // 从列表中移除
                    _sentences.value = _sentences.value.filter { it.id != sentenceId }

                    // 更新缓存
                    val cacheKey = "sentences_all"
                    cacheManager.put(cacheKey, _sentences.value, Long.MAX_VALUE)

                    Log.d("SentenceViewModel", "删除句子成功: $sentenceId")
                },
                onFailure = { error ->
                    _errorMessage.value = error.message ?: "删除失败"
                    Log.e("SentenceViewModel", "删除句子失败: ${error.message}")
                }
            )
        }
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * 清除句子缓存
     */
    fun clearCache() {
        // Removing the entry leaves the sentences flow as it is, and the next unforced
        // fetchSentences call then goes to the repository.
        viewModelScope.launch {
            cacheManager.remove("sentences_all")
            Log.d("SentenceViewModel", "句子缓存已清除")
        }
    }
}
