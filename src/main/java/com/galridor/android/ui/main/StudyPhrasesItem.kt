/*
 * Supplies the list-item content for the phrases module. It renders a StudyModuleCard with a
 * text-fields icon and a saved-phrases subtitle, and it passes clicks straight to
 * onNavigateToPhrases.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composable

internal class StudyPhrasesItem(
    private val onNavigateToPhrases: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StudyModuleCard(
            icon = Icons.Default.TextFields,
            title = "短语",
            subtitle = "查看收藏的短语",
            onClick = onNavigateToPhrases
        )
    }
}
