/*
 * Uses the sentence id as each row's stable list key.
 */
package com.galridor.android.ui.sentence

internal object SentenceIdKey : (SentenceItem) -> Any {
    override fun invoke(sentence: SentenceItem): Any = sentence.id
}
