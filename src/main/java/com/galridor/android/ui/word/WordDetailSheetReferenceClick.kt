package com.galridor.android.ui.word

/**
 * Click handler that ignores the given reference, so clicks have no effect.
 */
object WordDetailSheetReferenceClick : (WordReference) -> Unit {
        override fun invoke(reference: WordReference) {
        }
    }
