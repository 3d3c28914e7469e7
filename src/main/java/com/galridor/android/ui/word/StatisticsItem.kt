/*
 * Shows the word's occurrence and video counts as a lazy-list item.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galridor.android.data.model.WordReference

/**
 * Statistics section.
 */
internal class StatisticsItem(
    private val uniqueVideoCount: Int,
    private val wordReferences: State<List<WordReference>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Total occurrences is the current reference list's size. With 5 references across 2
        // videos, this shows 5 and 2.
        StatisticsSection(
            totalOccurrences = wordReferences.value.size,
            videoCount = uniqueVideoCount
        )
    }
}
