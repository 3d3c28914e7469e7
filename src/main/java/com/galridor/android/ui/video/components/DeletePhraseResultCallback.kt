/*
 * Result handler that clears isAdded on success and, for success or failure alike, ends the saving
 * state.
 */
package com.galridor.android.ui.video.components

import androidx.compose.runtime.MutableState

internal class DeletePhraseResultCallback(
    private val isAdded: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) isAdded.value = false
        isSaving.value = false
    }
}
