/*
 * Fills the stats list with today-overview and learning-performance items. It adds a card-type
 * distribution item only when the current stats hold a distribution.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.galridor.android.data.model.AnkiStats

internal class AnkiStatsLazyContent(
    private val statsState: State<AnkiStats?>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { AnkiStatsTodayOverviewItem(statsState)(this) }
        lazyColumn.item { AnkiStatsLearningPerformanceItem(statsState)(this) }
        // This value is read while the list is being built, not inside an item, so the state must
        // already be non-null here.
        val stats = statsState.value!!
        val cardTypeDistribution = stats.cardTypeDistribution
        // The distribution section is only shown when the stats provide one
        if (cardTypeDistribution != null) {
            lazyColumn.item { AnkiStatsCardTypeDistributionItem(cardTypeDistribution)(this) }
        }
    }
}
