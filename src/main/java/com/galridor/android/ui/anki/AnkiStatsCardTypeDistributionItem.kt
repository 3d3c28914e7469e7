/*
 * Renders CardTypeDistributionSection from the distribution given at construction. It is called
 * from an item block that passes in its LazyItemScope.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galridor.android.data.model.AnkiStats

internal class AnkiStatsCardTypeDistributionItem(
    private val distribution: AnkiStats.CardTypeDistribution
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CardTypeDistributionSection(distribution)
    }
}
