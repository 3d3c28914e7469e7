/*
 * Defines the card-type filter choices, each pairing a Chinese display label with a lowercase
 * string sent to or read from the API.
 */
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
     * fromApiValue returns the first entry whose string matches, so these strings must stay
     * distinct.
     */
    val apiValue: String
        get() = when (this) {
            ALL -> "all"
            WORD -> "word"
            PHRASE -> "phrase"
            SENTENCE -> "sentence"
        }

    companion object {
        /** 路由参数转回类型，未知值视为全部 */
        fun fromApiValue(value: String?): AnkiCardType = entries.firstOrNull { it.apiValue == value } ?: ALL
    }
}
