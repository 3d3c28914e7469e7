/*
 * Stateless reference-click callback that accepts a WordReference and ignores it.
 */
package com.galridor.android.ui.word

object NoOpReferenceClick : (WordReference) -> Unit {
        override fun invoke(reference: WordReference) {
        }
    }
