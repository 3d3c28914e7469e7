/*
 * Reacts to a row swipe by recording that row's item and raising the delete confirmation, instead
 * of dismissing the row at once.
 */
package com.galridor.android.ui.phrase

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

internal class DismissConfirmAction(
    private val phraseItem: PhraseItem,
    private val phraseToDelete: MutableState<PhraseItem?>,
    private val showDeleteConfirmation: MutableState<Boolean>
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(dismissValue: SwipeToDismissBoxValue): Boolean {
        // Only an end-to-start swipe asks for deletion; other values change nothing.
        if (dismissValue == SwipeToDismissBoxValue.EndToStart) {
            phraseToDelete.value = phraseItem
            showDeleteConfirmation.value = true
        }
        // Returning false rejects the state change, so the row springs back while the confirmation
        // decides.
        return false
    }
}
