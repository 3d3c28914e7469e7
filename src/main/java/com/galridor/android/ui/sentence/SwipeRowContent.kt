/*
 * Row body that builds a remembered SentenceVideoNavigation click handler and passes it with the
 * sentence to SpotifySentenceRow.
 */
package com.galridor.android.ui.sentence

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.SwipeRowContent(
    sentence: SentenceItem,
    onNavigateToVideoDetail: (String, String, String, Double) -> Unit
) {
    // Keyed on both inputs, so the handler is rebuilt when the sentence or the callback changes.
    val onClick = remember(
        sentence,
        onNavigateToVideoDetail
    ) {
        SentenceVideoNavigation(
            sentence,
            onNavigateToVideoDetail
        )
    }
    SpotifySentenceRow(
        sentence = sentence,
        onClick = onClick
    )
}
