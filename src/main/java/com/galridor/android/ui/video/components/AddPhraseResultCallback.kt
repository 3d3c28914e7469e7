/*
 * Result handler that records success in isAdded and, for success or failure alike, ends the
 * saving state.
 */
package com.galridor.android.ui.video.components

import androidx.compose.runtime.MutableState

internal class AddPhraseResultCallback(
    private val isAdded: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) isAdded.value = true
        isSaving.value = false
    }
}
