/*
 * Lists three model sizes, each carrying a raw string value. The UI display strings for name,
 * size, speed, accuracy and description are derived from the constant through exhaustive when
 * blocks. Adding a constant therefore stops every getter from compiling until it gets a branch.
 */
package com.galridor.android.services

/** Whisper 模型大小 */
enum class WhisperModelSize(val rawValue: String) {
    TINY("tiny"),   // 39 MB
    BASE("base"),   // 74 MB
    SMALL("small"); // 244 MB

    val displayName: String
        get() = when (this) {
            TINY -> "Fast (Tiny) 推荐"
            BASE -> "Base"
            SMALL -> "Balanced (Small)"
        }

    val sizeText: String
        get() = when (this) {
            TINY -> "39 MB"
            BASE -> "74 MB"
            SMALL -> "244 MB"
        }

    val speedText: String
        get() = when (this) {
            TINY -> "最快"
            BASE -> "快"
            SMALL -> "平衡"
        }

    val accuracyText: String
        get() = when (this) {
            TINY -> "85%"
            BASE -> "88%"
            SMALL -> "92%"
        }

    val description: String
        get() = when (this) {
            TINY -> "最快速度，适合快速预览"
            BASE -> "快速且准确，适合日常使用"
            SMALL -> "速度和准确度最佳平衡，推荐使用"
        }
}
