/*
 * Wraps the view model's flipCard call as a plain () -> Unit callback.
 */
package com.galridor.android.ui.anki

import com.galridor.android.viewmodel.AnkiViewModel

internal class FlipCardAction(
    private val viewModel: AnkiViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.flipCard()
    }
}
