/*
 * Adapts PhraseStatsCard to the lazy list item signature, passing only the view model; the
 * LazyItemScope argument is unused.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 短语统计卡片项
 */
internal class PhraseStatsCardItem(private val viewModel: PhraseDetailViewModel) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        PhraseStatsCard(viewModel)
    }
}
