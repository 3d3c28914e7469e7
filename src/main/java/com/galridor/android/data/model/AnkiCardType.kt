package com.galridor.android.data.model

/**
 * Anki卡片类型
 */
enum class AnkiCardType(val displayName: String) {
    ALL("全部"),
    WORD("单词"),
    PHRASE("短语"),
    SENTENCE("句子");

    /**
     * Lowercase value for API requests, kept separate from the Chinese displayName.
     */
    fun getApiValue(): String {
        return when (this) {
            ALL -> "all"
            WORD -> "word"
            PHRASE -> "phrase"
            SENTENCE -> "sentence"
        }
    }
}
