/*
 * Adapts PhraseInfoCard to the lazy list item signature, passing only the view model; the
 * LazyItemScope argument is ignored.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 短语信息卡片项
 */
internal class PhraseInfoCardItem(private val viewModel: PhraseDetailViewModel) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        PhraseInfoCard(viewModel)
    }
}
