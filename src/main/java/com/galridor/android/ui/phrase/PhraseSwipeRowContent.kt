/*
 * Shows the row for a PhraseItem and wires its click to the matching full Phrase and its favorite
 * button to the view model.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galridor.android.data.model.Phrase

@Composable
internal fun RowScope.PhraseSwipeRowContent(
    phraseItem: PhraseItem,
    onPhraseClick: (Phrase) -> Unit,
    phrases: State<List<Phrase>>,
    viewModel: PhraseViewModel,
) {
    // Linear search over the current phrases. Ids match only after toInt, and with no match the
    // click does nothing.
    val originalPhrase = phrases.value.firstOrNull { it.id == phraseItem.id.toInt() }
    PhraseRow(
        phraseItem = phraseItem,
        onClick = remember(originalPhrase, onPhraseClick) { PhraseClickAction(originalPhrase, onPhraseClick) },
        onToggleFavorite = ToggleRowFavoriteAction(viewModel, phraseItem),
    )
}
