/*
 * Renders one list row inside a swipe-to-dismiss box with a red background and a delete icon
 * behind it. Only an end-to-start swipe is enabled. The swipe never removes the row itself.
 * DismissConfirmAction stores the sentence in sentenceToDelete and sets showDeleteConfirmation to
 * true. It returns false, so the row stays in place until a confirmation action deletes it or
 * clears the state. Taps on the row go through SwipeRowContent to the video navigation callback.
 */
package com.galridor.android.ui.sentence

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SentenceItemContent(
    items: List<SentenceItem>,
    index: Int,
    sentenceToDelete: MutableState<SentenceItem?>,
    showDeleteConfirmation: MutableState<Boolean>,
    onNavigateToVideoDetail: (String, String, String, Double) -> Unit
) {
    // index must be within items, or this throws.
    val sentence = items[index]
    // Keyed on the sentence, so when the row shows a different item a new action is built and the
    // swipe marks the right sentence.
    val confirmValueChange = remember(sentence) {
        DismissConfirmAction(
            sentence,
            sentenceToDelete,
            showDeleteConfirmation
        )
    }
    // The box's state is remembered with the callback given at first composition.
    SwipeToDismissBox(
        state = rememberSwipeToDismissBoxState(confirmValueChange = confirmValueChange),
        backgroundContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.error)
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The icon has no content description, so accessibility services skip it.
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onError
                )
            }
        },
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = true,
        content = {
            SwipeRowContent(
                sentence = sentence,
                onNavigateToVideoDetail = onNavigateToVideoDetail
            )
        })
}
