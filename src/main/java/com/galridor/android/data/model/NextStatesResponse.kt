/*
 * Holds the next interval and due time for each of the four ratings (again, hard, good, easy) and
 * flattens them into maps keyed by those rating names for display.
 */
package com.galridor.android.data.model

/**
 * 下一状态响应
 */
data class NextStatesResponse(
    val again: NextStateInfo,
    val hard: NextStateInfo,
    val good: NextStateInfo,
    val easy: NextStateInfo
) {
    data class NextStateInfo(
        val days: Int,
        val minutes: Int,
        val due: String
    )
    
    /**
     * 编码间隔：天数大于0时返回天数，否则返回负的分钟数
     */
    private fun encodeInterval(info: NextStateInfo): Int {
        /**
         * Days take precedence: days 3 with minutes 10 encodes as 3, days 0 with minutes 10
         * encodes as -10, and days 0 with minutes 0 gives 0.
         */
        return if (info.days > 0) {
            info.days
        } else {
            -info.minutes
        }
    }
    
    /**
     * 转换为用于显示的Map（负数表示分钟）
     */
    fun toDisplayMap(): Map<String, Int> {
        return mapOf(
            "again" to encodeInterval(again),
            "hard" to encodeInterval(hard),
            "good" to encodeInterval(good),
            "easy" to encodeInterval(easy)
        )
    }
    
    /**
     * 获取评分与due时间的映射
     * @return Map<评分对应的key, due时间字符串>
     */
    fun getDueDateMap(): Map<String, String> {
        return mapOf(
            "again" to again.due,
            "hard" to hard.due,
            "good" to good.due,
            "easy" to easy.due
        )
    }
}
