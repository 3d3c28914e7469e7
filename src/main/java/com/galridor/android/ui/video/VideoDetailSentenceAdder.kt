/*
 * Does the same state updates as VideoDetailSavedSentenceAdder: the text joins the set and maps to
 * serverId, so adding it twice keeps only the newest id.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

/**
 * 已保存例句状态变量集合
 */
internal class VideoDetailSentenceAdder(
    private val savedSentences: MutableState<Set<String>>,
    private val sentenceIdMap: MutableState<Map<String, Int>>
) : (String, Int) -> Unit {
    override fun invoke(englishText: String, serverId: Int) {
        savedSentences.value = savedSentences.value + englishText
        sentenceIdMap.value = sentenceIdMap.value + (englishText to serverId)
    }
}
