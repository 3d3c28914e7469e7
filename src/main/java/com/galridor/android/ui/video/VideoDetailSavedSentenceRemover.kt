/*
 * Forgets a saved sentence by removing its English text from both the set and the id map; text not
 * present leaves both unchanged.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

/**
 * 已保存例句状态变量集合
 */
internal class VideoDetailSavedSentenceRemover(
    private val savedSentences: MutableState<Set<String>>,
    private val sentenceIdMap: MutableState<Map<String, Int>>
) : (String) -> Unit {
    override fun invoke(englishText: String) {
        savedSentences.value = savedSentences.value - englishText
        sentenceIdMap.value = sentenceIdMap.value - englishText
    }
}
