/*
 * Supplies the list-item content for the words module. It renders a StudyModuleCard with a book
 * icon and an all-learned-words subtitle, and it passes clicks straight to onNavigateToWords.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.runtime.Composable

internal class StudyWordsItem(
    private val onNavigateToWords: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StudyModuleCard(
            icon = Icons.Default.Book,
            title = "单词",
            subtitle = "查看所有学过的单词",
            onClick = onNavigateToWords
        )
    }
}
