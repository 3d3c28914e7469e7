/*
 * Holds one key phrase read through Gson, with snake_case JSON keys mapped to properties, and
 * derives two display values from it: a Chinese label for known phrase type codes, and a Compose
 * color grouped by the A1 to C2 difficulty levels.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class KeyPhrase(
    @SerializedName("phrase_text") val phraseText: String,
    @SerializedName("original_phrase") val originalPhrase: String,
    @SerializedName("phrase_type") val phraseType: String,
    val difficulty: String,
    @SerializedName("chinese_meaning") val chineseMeaning: String
) {
    /**
     * 获取短语类型显示名称
     */
    val phraseTypeDisplay: String
        get() = when (phraseType) {
            "prepositional_phrase" -> "介词短语"
            "phrasal_verb" -> "短语动词"
            "collocation" -> "固定搭配"
            "idiom" -> "习语"
            "fixed_expression" -> "固定表达"
            else -> phraseType
        }

    /**
     * 获取难度等级颜色
     */
    fun getDifficultyColor(): androidx.compose.ui.graphics.Color {
        // Uppercasing first makes lowercase levels such as "b2" match the orange branch; any other
        // value falls back to blue.
        return when (difficulty.uppercase()) {
            "A1", "A2" -> androidx.compose.ui.graphics.Color(0xFF4CAF50)  // 绿色
            "B1", "B2" -> androidx.compose.ui.graphics.Color(0xFFFF9800)  // 橙色
            "C1", "C2" -> androidx.compose.ui.graphics.Color(0xFFF44336)  // 红色
            else -> androidx.compose.ui.graphics.Color(0xFF2196F3)  // 蓝色
        }
    }
}
