/*
 * Four display modes for the current subtitle, each with a full label, a short label and a
 * description; SettingsManager persists the choice by constant name.
 */
package com.galridor.android.data.manager

/**
 * 当前字幕显示选项
 */
enum class CurrentSubtitleDisplayOption(
    val displayName: String,
    val shortName: String,
    val description: String
) {
    SHOW_ALL("显示全部", "全部", "显示英文和中文翻译"),
    SHOW_ENGLISH_ONLY("只显示英文", "英文", "只显示英文，隐藏中文翻译"),
    SHOW_CHINESE_ONLY("只显示中文", "中文", "只显示中文翻译，隐藏英文"),
    HIDE_ALL("隐藏", "隐藏", "隐藏当前字幕，更专注于听力练习")
}
