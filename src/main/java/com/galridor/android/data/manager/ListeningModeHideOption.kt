/*
 * Three listening-mode hiding choices, each with a full label, a short label and a description;
 * SettingsManager persists the choice by constant name.
 */
package com.galridor.android.data.manager

/**
 * 听力模式下隐藏选项
 */
enum class ListeningModeHideOption(val displayName: String, val shortName: String, val description: String) {
    HIDE_ALL("隐藏全部", "全部", "隐藏英文和中文翻译"),
    HIDE_ENGLISH_ONLY("只隐藏英文", "英文", "隐藏英文，保留中文翻译"),
    HIDE_CHINESE_ONLY("只隐藏中文", "中文", "隐藏中文翻译，保留英文")
}
