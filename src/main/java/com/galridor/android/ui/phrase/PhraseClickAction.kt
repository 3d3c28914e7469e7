/*
 * Passes the matching Phrase to onPhraseClick on a click, or does nothing when no match was found.
 */
package com.galridor.android.ui.phrase

import com.galridor.android.data.model.Phrase

internal class PhraseClickAction(
    private val originalPhrase: Phrase?,
    private val onPhraseClick: (Phrase) -> Unit
) : () -> Unit {
    override fun invoke() {
        originalPhrase?.let(onPhraseClick)
    }
}
