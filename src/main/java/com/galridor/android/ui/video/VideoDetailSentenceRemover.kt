/*
 * Removes the English text from the saved set and the id map, as VideoDetailSavedSentenceRemover
 * does; each assignment builds a new collection.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

/**
 * 已保存例句状态变量集合
 */
internal class VideoDetailSentenceRemover(
    private val savedSentences: MutableState<Set<String>>,
    private val sentenceIdMap: MutableState<Map<String, Int>>
) : (String) -> Unit {
    override fun invoke(englishText: String) {
        savedSentences.value = savedSentences.value - englishText
        sentenceIdMap.value = sentenceIdMap.value - englishText
    }
}
