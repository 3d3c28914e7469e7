/*
 * Renders TodayOverviewSection from statsState. The state is read inside the composable, so the
 * section recomposes when it changes, and it must be non-null then.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galridor.android.data.model.AnkiStats

internal class AnkiStatsTodayOverviewItem(
    private val statsState: State<AnkiStats?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val stats = statsState.value!!
        TodayOverviewSection(stats)
    }
}
