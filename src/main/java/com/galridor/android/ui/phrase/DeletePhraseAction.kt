/*
 * Deletes the phrase picked by a swipe, if one is set, then hides the confirmation and clears the
 * selection.
 */
package com.galridor.android.ui.phrase

import androidx.compose.runtime.MutableState

internal class DeletePhraseAction(
    private val phraseToDelete: MutableState<PhraseItem?>,
    private val viewModel: PhraseViewModel,
    private val showDeleteConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The id is converted with toInt before reaching the view model; a null selection skips
        // the delete.
        phraseToDelete.value?.let { viewModel.deletePhrase(it.id.toInt()) }
        showDeleteConfirmation.value = false
        phraseToDelete.value = null
    }
}
