/*
 * Builds one lazy list row at index: the row can only be swiped from end to start. The swipe
 * reveals the delete background and records the item for confirmation rather than removing it. The
 * shared phraseToDelete and showDeleteConfirmation states carry that request to the confirm and
 * cancel actions.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galridor.android.data.model.Phrase

@Composable
internal fun LazyItemScope.PhraseItemContent(
    items: List<PhraseItem>,
    index: Int,
    phraseToDelete: MutableState<PhraseItem?>,
    showDeleteConfirmation: MutableState<Boolean>,
    onPhraseClick: (Phrase) -> Unit,
    phrases: State<List<Phrase>>,
    viewModel: PhraseViewModel,
) {
    val phraseItem = items[index]
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = remember(phraseItem) {
            DismissConfirmAction(phraseItem, phraseToDelete, showDeleteConfirmation)
        }
    )
    // Only end-to-start dismissal is enabled, the single direction DismissConfirmAction acts on.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = { PhraseDeleteBackground() },
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = true,
        content = { PhraseSwipeRowContent(phraseItem, onPhraseClick, phrases, viewModel) },
    )
}
