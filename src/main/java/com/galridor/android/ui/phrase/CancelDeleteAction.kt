/*
 * Cancels a pending delete by hiding the confirmation and clearing the chosen phrase, so no phrase
 * is deleted.
 */
package com.galridor.android.ui.phrase

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val phraseToDelete: MutableState<PhraseItem?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
        phraseToDelete.value = null
    }
}
