/*
 * Passes a call straight through to the view model's toggleFavorite, adding nothing.
 */
package com.galridor.android.ui.phrase

/**
 * 收藏切换操作
 */
internal class FavoriteToggleAction(private val viewModel: PhraseDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite()
    }

}
