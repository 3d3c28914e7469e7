/*
 * Toggles the favorite flag of this row's phrase, passing its id converted with toInt.
 */
package com.galridor.android.ui.phrase

internal class ToggleRowFavoriteAction(
    private val viewModel: PhraseViewModel,
    private val phraseItem: PhraseItem
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(phraseItem.id.toInt())
    }
}
