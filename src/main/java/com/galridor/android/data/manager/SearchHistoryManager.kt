/*
 * Keeps up to ten recent search queries, newest first, in a StateFlow and mirrors them to
 * SharedPreferences as one delimited string. Construction loads the stored string. Each mutator
 * replaces the flow value and then rewrites the whole string, so collectors see the change before
 * the background write finishes.
 */
package com.galridor.android.data.manager

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 搜索历史管理器 - 单例模式
 * 负责管理 YouTube 搜索历史记录
 */
class SearchHistoryManager(context: Context) {

    companion object {
        // 使用 Volatile 确保多线程可见性
        @Volatile
        private var INSTANCE: SearchHistoryManager? = null

        /**
         * The second null check inside the lock stops two racing threads from each building an
         * instance, and only the application context is kept.
         */
        fun getInstance(context: Context): SearchHistoryManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SearchHistoryManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("youtube_search_history", Context.MODE_PRIVATE)

    // 搜索历史 - 使用 StateFlow 实现响应式状态管理
    private val _searchHistory = MutableStateFlow<List<String>>(emptyList())
    val searchHistory: StateFlow<List<String>> = _searchHistory.asStateFlow()

    init {
        loadHistory()
    }

    /**
     * 添加搜索查询到历史记录
     * - 去重：如果已存在则移到最前面
     * - 限制：最多保存 10 条
     */
    fun addSearchQuery(query: String) {
        // Whitespace-only input is ignored, and the trimmed form is what gets stored.
        val trimmedQuery = query.trim()
        if (trimmedQuery.isEmpty()) return

        // Case-insensitive matches are dropped before the insert, so adding "Cats" when "cats"
        // exists moves it to the front with the new casing.
        val current = _searchHistory.value.toMutableList()

        // 去重：移除相同的查询
        current.removeAll { it.equals(trimmedQuery, ignoreCase = true) }

        // 添加到最前面
        current.add(0, trimmedQuery)

        // 限制数量为 10 条
        _searchHistory.value = if (current.size > 10) {
            // take(10) keeps the ten newest entries and drops the rest from the end.
            current.take(10)
        } else {
            current
        }

        saveHistory()
    }

    /**
     * 删除指定的搜索记录
     */
    fun removeSearchQuery(query: String) {
        // Unlike addSearchQuery, matching here is exact and case-sensitive, and the argument is
        // not trimmed.
        _searchHistory.value = _searchHistory.value.filter { it != query }
        saveHistory()
    }

    /**
     * 清空所有搜索历史
     */
    fun clearHistory() {
        _searchHistory.value = emptyList()
        saveHistory()
    }

    /**
     * 保存搜索历史到 SharedPreferences
     */
    private fun saveHistory() {
        val historyText = _searchHistory.value.joinToString("|||")
        sharedPreferences.edit()
            .putString("search_history", historyText)
            .apply()
    }

    /**
     * 从 SharedPreferences 加载搜索历史
     */
    private fun loadHistory() {
        val historyText = sharedPreferences.getString("search_history", "") ?: ""
        _searchHistory.value = if (historyText.isEmpty()) {
            emptyList()
        } else {
            // Empty fragments are dropped, so stray delimiters yield no blank entries.
            historyText.split("|||").filter { it.isNotEmpty() }
        }
    }
}
