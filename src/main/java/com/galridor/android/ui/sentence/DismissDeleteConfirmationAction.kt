/*
 * Cancels a pending delete by hiding the confirmation and clearing the stored sentence, so nothing
 * is deleted.
 */
package com.galridor.android.ui.sentence

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmationAction(private val showDeleteConfirmation: MutableState<Boolean>, private val sentenceToDelete: MutableState<SentenceItem?>) :
    () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
        sentenceToDelete.value = null
    }
}
