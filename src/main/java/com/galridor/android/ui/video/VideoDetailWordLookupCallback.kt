/*
 * Adapts a seven-argument result callback to word-detail Compose states: each argument is copied
 * into its state, a debug line is logged, and the detail flag is raised last.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.ui.word.WordReference

/**
 * 单词查询回调包装器（接收 English/UK/US 音标）
 */
internal class VideoDetailWordLookupCallback(
    private val wordTranslation: MutableState<String?>,
    private val wordPhonetic: MutableState<String?>,
    private val ukPhonetic: MutableState<String?>,
    private val usPhonetic: MutableState<String?>,
    private val wordHasAudio: MutableState<Boolean>,
    private val wordIsFavorite: MutableState<Boolean>,
    private val wordReferences: MutableState<List<WordReference>>,
    private val showWordDetail: MutableState<Boolean>
) : (String?, String?, String?, String?, Boolean, Boolean, List<WordReference>) -> Unit {
    override fun invoke(
        translation: String?,
        phonetic: String?,
        uk: String?,
        us: String?,
        hasAudio: Boolean,
        isFavorite: Boolean,
        references: List<WordReference>
    ) {
        // Null arguments overwrite earlier values, so a missing translation or phonetic clears
        // what a previous lookup left.
        wordTranslation.value = translation
        wordPhonetic.value = phonetic
        ukPhonetic.value = uk
        usPhonetic.value = us
        wordHasAudio.value = hasAudio
        wordIsFavorite.value = isFavorite
        wordReferences.value = references
        android.util.Log.d("VideoDetail", "✅ 单词详情加载成功: ${translation}, hasAudio: ${hasAudio}, isFavorite: ${isFavorite}")
        // Set after all other fields, so by the time the detail flag turns true, translation,
        // phonetics and references already hold this lookup's values.
        showWordDetail.value = true
    }
}
