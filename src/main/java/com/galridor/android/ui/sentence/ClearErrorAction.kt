/*
 * Forwards to the view model so the shown error is cleared.
 */
package com.galridor.android.ui.sentence

internal class ClearErrorAction(private val viewModel: SentenceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
