package com.galridor.android.ui.word

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.Word

/**
 * Action callback for toggling the favorite state of the current word
 */
internal class FavoriteToggleAction(
    private val viewModel: WordDetailViewModel,
    private val wordState: MutableState<Word>
) : () -> Unit {
    override fun invoke() {
        // The callback reads wordState again, so fields changed in the meantime are kept and only
        // isFavorite is replaced.
        viewModel.toggleFavorite(wordState.value.text) { isFavorite ->
            // Update the wordState to reflect the new favorite status
            wordState.value = wordState.value.copy(isFavorite = isFavorite)
        }
    }
}
