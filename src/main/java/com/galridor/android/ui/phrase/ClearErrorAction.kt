/*
 * Adapts error clearing into a plain no-argument callback object.
 */
package com.galridor.android.ui.phrase

/** Calls [PhraseViewModel.clearError]. */
class ClearErrorAction(private val viewModel: PhraseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
