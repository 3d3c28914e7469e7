/*
 * Deletes the pending sentence by its id converted to Int, if one is set, then hides the
 * confirmation and forgets the pending sentence.
 */
package com.galridor.android.ui.sentence

import androidx.compose.runtime.MutableState

internal class DeleteSentenceAction(
    private val sentenceToDelete: MutableState<SentenceItem?>,
    private val viewModel: SentenceViewModel,
    private val showDeleteConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        sentenceToDelete.value?.let {
            viewModel.deleteSentence(
                it.id.toInt()
            )
        }
        // Runs even when nothing was pending, so the dialog always closes.
        showDeleteConfirmation.value = false
        sentenceToDelete.value = null
    }
}
