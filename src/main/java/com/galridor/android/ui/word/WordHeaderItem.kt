/*
 * Shows the word header as a lazy-list item, with the current word and a pronounce callback.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.Word

/**
 * Word header section.
 */
internal class WordHeaderItem(
    private val wordState: MutableState<Word>,
    private val viewModel: WordDetailViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The lambda reads wordState when clicked, so it pronounces the word's current text.
        WordHeaderSection(
            word = wordState.value,
            onPronounceClick = { viewModel.playPronunciation(wordState.value.text) }
        )
    }
}
