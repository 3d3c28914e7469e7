package com.galridor.android.ui.phrase

import com.galridor.android.data.model.Phrase

/**
 * Being an object, every use shares one instance, so the handler compares equal across
 * recompositions.
 */
internal object PhraseClickNoOp : (Phrase) -> Unit {
    override fun invoke(phrase: Phrase) {
        // default click handler: ignores the phrase
    }
}
