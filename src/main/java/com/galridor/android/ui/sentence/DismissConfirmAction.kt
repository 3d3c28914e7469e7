package com.galridor.android.ui.sentence

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

// Swiping a row to the start asks for confirmation instead of dismissing it right away.
internal class DismissConfirmAction(private val sentence: SentenceItem, private val sentenceToDelete: MutableState<SentenceItem?>, private val showDeleteConfirmation: MutableState<Boolean>) :
    (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean {
        if (value == SwipeToDismissBoxValue.EndToStart) {
            sentenceToDelete.value = sentence
            showDeleteConfirmation.value = true
        }
        // Always false, so the row never settles as dismissed; deletion waits for the confirmation
        // dialog, and other swipe targets are refused too.
        return false
    }
}
