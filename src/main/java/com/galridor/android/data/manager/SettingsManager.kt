/*
 * Holds app-wide display and filter settings, each as a private MutableStateFlow seeded from
 * SharedPreferences at construction and exposed read-only to observers. Every setter assigns the
 * flow first and then persists the same value under the same key with apply(), so memory and
 * storage stay paired per key. The two phrase filter sets drive shouldShowPhrase.
 * selectAllPhraseFilters and clearAllPhraseFilters reset both sets through the ordinary setters.
 * Instances come only from getInstance, which keeps one instance bound to the application context.
 */
package com.galridor.android.data.manager

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 全局设置管理器 - 单例模式
 * 负责管理应用级设置和跨页面状态
 */
class SettingsManager private constructor(context: Context) {

    companion object {
        @Volatile
        private var instance: SettingsManager? = null

        /**
         * The private constructor leaves this as the only way to build one; the second check
         * inside the lock stops racing threads from creating two instances.
         */
        fun getInstance(context: Context): SettingsManager {
            return instance ?: synchronized(this) {
                instance ?: SettingsManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    // 字幕显示设置
    private val _showTranslations = MutableStateFlow(prefs.getBoolean("showTranslations", true))
    val showTranslations: StateFlow<Boolean> = _showTranslations.asStateFlow()

    private val _showWordHighlight = MutableStateFlow(prefs.getBoolean("showWordHighlight", true))
    val showWordHighlight: StateFlow<Boolean> = _showWordHighlight.asStateFlow()

    private val _showPhraseHighlight = MutableStateFlow(prefs.getBoolean("showPhraseHighlight", true))
    val showPhraseHighlight: StateFlow<Boolean> = _showPhraseHighlight.asStateFlow()

    // 短语筛选设置
    private val _phraseFilterDifficulties = MutableStateFlow<Set<String>>(
        prefs.getStringSet("phraseFilterDifficulties", setOf("A1", "A2", "B1", "B2", "C1", "C2"))?.toSet()
            ?: setOf("A1", "A2", "B1", "B2", "C1", "C2")
    )
    /**
     * toSet() gives the flow its own copy of the stored set. The default lists all six levels, the
     * same set that selectAllPhraseFilters writes.
     */
    val phraseFilterDifficulties: StateFlow<Set<String>> = _phraseFilterDifficulties.asStateFlow()

    private val _phraseFilterTypes = MutableStateFlow<Set<String>>(
        prefs.getStringSet("phraseFilterTypes", setOf("phrasal_verb", "idiom", "collocation", "prepositional_phrase"))?.toSet()
            ?: setOf("phrasal_verb", "idiom", "collocation", "prepositional_phrase")
    )
    /**
     * Defaults to all four phrase types, matching selectAllPhraseFilters.
     */
    val phraseFilterTypes: StateFlow<Set<String>> = _phraseFilterTypes.asStateFlow()

    // 听力模式设置
    private val _listeningModeHideOption = MutableStateFlow(
        ListeningModeHideOption.valueOf(prefs.getString("listeningModeHideOption", ListeningModeHideOption.HIDE_ALL.name) ?: ListeningModeHideOption.HIDE_ALL.name)
    )
    /**
     * The stored name is mapped back with valueOf, which throws IllegalArgumentException if it
     * matches no constant; with nothing stored, the value is HIDE_ALL.
     */
    val listeningModeHideOption: StateFlow<ListeningModeHideOption> = _listeningModeHideOption.asStateFlow()

    // 字幕显示大小
    private val _subtitleFontSize = MutableStateFlow(prefs.getFloat("subtitleFontSize", 16f))
    /**
     * Defaults to 16f; neither this field nor setSubtitleFontSize enforces a range.
     */
    val subtitleFontSize: StateFlow<Float> = _subtitleFontSize.asStateFlow()

    // 当前字幕显示设置
    private val _currentSubtitleDisplayOption = MutableStateFlow(
        CurrentSubtitleDisplayOption.valueOf(prefs.getString("currentSubtitleDisplayOption", CurrentSubtitleDisplayOption.SHOW_ALL.name) ?: CurrentSubtitleDisplayOption.SHOW_ALL.name)
    )
    /**
     * Read back by name with valueOf, like listeningModeHideOption, and defaults to SHOW_ALL.
     */
    val currentSubtitleDisplayOption: StateFlow<CurrentSubtitleDisplayOption> = _currentSubtitleDisplayOption.asStateFlow()

    private val _currentSubtitleFontSize = MutableStateFlow(prefs.getFloat("currentSubtitleFontSize", 16f))
    val currentSubtitleFontSize: StateFlow<Float> = _currentSubtitleFontSize.asStateFlow()

    // 滚动翻译显示设置
    private val _enableRollingTranslation = MutableStateFlow(prefs.getBoolean("enableRollingTranslation", true))
    val enableRollingTranslation: StateFlow<Boolean> = _enableRollingTranslation.asStateFlow()

    // 滚动短语变化显示设置
    private val _enableRollingPhrases = MutableStateFlow(prefs.getBoolean("enableRollingPhrases", false))
    /**
     * Rolling phrases default to off, unlike rolling translation.
     */
    val enableRollingPhrases: StateFlow<Boolean> = _enableRollingPhrases.asStateFlow()

    // 语法分析Tab展开/收起状态
    private val _grammarStructuresExpanded = MutableStateFlow(prefs.getBoolean("grammarStructuresExpanded", false))
    /**
     * Expand states for three grammar tabs; only the phrases tab starts expanded.
     */
    val grammarStructuresExpanded: StateFlow<Boolean> = _grammarStructuresExpanded.asStateFlow()

    private val _grammarPhrasesExpanded = MutableStateFlow(prefs.getBoolean("grammarPhrasesExpanded", true))
    val grammarPhrasesExpanded: StateFlow<Boolean> = _grammarPhrasesExpanded.asStateFlow()

    private val _grammarPointsExpanded = MutableStateFlow(prefs.getBoolean("grammarPointsExpanded", false))
    val grammarPointsExpanded: StateFlow<Boolean> = _grammarPointsExpanded.asStateFlow()

    // Setter 方法 - 同时更新内存和持久化存储
    fun setShowTranslations(value: Boolean) {
        // The flow is set first, then apply() runs: observers react at once while the disk write
        // happens in the background. Each key must match the one read at construction, or the
        // value is lost on restart.
        _showTranslations.value = value
        prefs.edit().putBoolean("showTranslations", value).apply()
    }

    fun setShowWordHighlight(value: Boolean) {
        _showWordHighlight.value = value
        prefs.edit().putBoolean("showWordHighlight", value).apply()
    }

    fun setShowPhraseHighlight(value: Boolean) {
        _showPhraseHighlight.value = value
        prefs.edit().putBoolean("showPhraseHighlight", value).apply()
    }

    fun setPhraseFilterDifficulties(value: Set<String>) {
        _phraseFilterDifficulties.value = value
        // The flow and storage receive the caller's set as given, without a copy.
        prefs.edit().putStringSet("phraseFilterDifficulties", value).apply()
    }

    fun setPhraseFilterTypes(value: Set<String>) {
        _phraseFilterTypes.value = value
        prefs.edit().putStringSet("phraseFilterTypes", value).apply()
    }

    fun setListeningModeHideOption(value: ListeningModeHideOption) {
        _listeningModeHideOption.value = value
        // The value is stored by constant name for the valueOf read at construction, so renaming a
        // constant makes old stored values fail to load.
        prefs.edit().putString("listeningModeHideOption", value.name).apply()
    }

    fun setSubtitleFontSize(value: Float) {
        _subtitleFontSize.value = value
        prefs.edit().putFloat("subtitleFontSize", value).apply()
    }

    fun setCurrentSubtitleDisplayOption(value: CurrentSubtitleDisplayOption) {
        _currentSubtitleDisplayOption.value = value
        prefs.edit().putString("currentSubtitleDisplayOption", value.name).apply()
    }

    fun setCurrentSubtitleFontSize(value: Float) {
        _currentSubtitleFontSize.value = value
        prefs.edit().putFloat("currentSubtitleFontSize", value).apply()
    }

    fun setEnableRollingTranslation(value: Boolean) {
        _enableRollingTranslation.value = value
        prefs.edit().putBoolean("enableRollingTranslation", value).apply()
    }

    fun setEnableRollingPhrases(value: Boolean) {
        _enableRollingPhrases.value = value
        prefs.edit().putBoolean("enableRollingPhrases", value).apply()
    }

    // 语法分析Tab展开状态setter
    fun setGrammarStructuresExpanded(value: Boolean) {
        _grammarStructuresExpanded.value = value
        prefs.edit().putBoolean("grammarStructuresExpanded", value).apply()
    }

    fun setGrammarPhrasesExpanded(value: Boolean) {
        _grammarPhrasesExpanded.value = value
        prefs.edit().putBoolean("grammarPhrasesExpanded", value).apply()
    }

    fun setGrammarPointsExpanded(value: Boolean) {
        _grammarPointsExpanded.value = value
        prefs.edit().putBoolean("grammarPointsExpanded", value).apply()
    }

    // 便捷方法
    fun shouldShowPhrase(difficulty: String?, phraseType: String?): Boolean {
        // A phrase passes only when both its difficulty and its type are selected. A null becomes
        // "" and so never matches the default sets: with defaults, ("B1", "idiom") passes but
        // ("B1", null) fails.
        val difficultySet = _phraseFilterDifficulties.value
        val typeSet = _phraseFilterTypes.value

        // An empty set on either side hides every phrase, which is the state clearAllPhraseFilters
        // produces.
        if (difficultySet.isEmpty() || typeSet.isEmpty()) return false

        val difficultyMatch = difficultySet.contains(difficulty ?: "")
        val typeMatch = typeSet.contains(phraseType ?: "")

        return difficultyMatch && typeMatch
    }

    fun selectAllPhraseFilters() {
        // Each setter persists and emits on its own, so an observer can briefly see the new
        // difficulties alongside the old types.
        setPhraseFilterDifficulties(setOf("A1", "A2", "B1", "B2", "C1", "C2"))
        setPhraseFilterTypes(setOf("phrasal_verb", "idiom", "collocation", "prepositional_phrase"))
    }

    fun clearAllPhraseFilters() {
        // Both sets are cleared and persisted as empty, so the filter stays off after a restart.
        setPhraseFilterDifficulties(emptySet())
        setPhraseFilterTypes(emptySet())
    }
}
