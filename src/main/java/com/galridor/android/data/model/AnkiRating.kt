/*
 * Maps the four review ratings to their 1–4 scores and gives each an English label, an emoji and a
 * colour name for display.
 */
package com.galridor.android.data.model

/**
 * 评分类型
 */
enum class AnkiRating(val value: Int) {
    AGAIN(1),   // 忘记
    HARD(2),    // 模糊
    GOOD(3),    // 记住
    EASY(4);    // 简单

    fun getDisplayName(): String = when(this) {
        AGAIN -> "Again"
        HARD -> "Hard"
        GOOD -> "Good"
        EASY -> "Easy"
    }

    fun getEmoji(): String = when(this) {
        AGAIN -> "❌"
        HARD -> "😰"
        GOOD -> "✅"
        EASY -> "🎉"
    }

    /**
     * Returns a plain colour name string, not a colour resource or hex code.
     */
    fun getColor(): String = when(this) {
        AGAIN -> "red"
        HARD -> "orange"
        GOOD -> "green"
        EASY -> "blue"
    }
}
