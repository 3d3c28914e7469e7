/*
 * Asks the view model to switch the favorites filter on each call.
 */
package com.galridor.android.ui.phrase

internal class ToggleFilterAction(
    private val viewModel: PhraseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFilter()
    }
}
