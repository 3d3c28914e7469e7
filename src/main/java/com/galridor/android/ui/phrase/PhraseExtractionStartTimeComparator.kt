package com.galridor.android.ui.phrase

import com.galridor.android.data.model.PhraseExtraction

import java.util.Comparator

import kotlin.comparisons.compareValues

class PhraseExtractionStartTimeComparator<T> : Comparator<T> {
    /**
     * Every element must be a PhraseExtraction, or the cast throws a ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as PhraseExtraction).startTime, (b as PhraseExtraction).startTime)
}
