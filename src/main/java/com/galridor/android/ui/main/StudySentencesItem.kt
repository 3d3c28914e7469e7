/*
 * Supplies the list-item content for the sentences module. It renders a StudyModuleCard with a
 * quote icon and a saved-sentences subtitle, and it passes clicks straight to
 * onNavigateToSentences.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.runtime.Composable

internal class StudySentencesItem(
    private val onNavigateToSentences: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StudyModuleCard(
            icon = Icons.Default.FormatQuote,
            title = "句子",
            subtitle = "查看收藏的句子",
            onClick = onNavigateToSentences
        )
    }
}
