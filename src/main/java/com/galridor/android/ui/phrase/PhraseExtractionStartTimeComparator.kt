/*
 * Orders extractions by startTime, earliest first; equal times compare as 0, so a stable sort
 * keeps their input order.
 */
package com.galridor.android.ui.phrase

import com.galridor.android.data.model.PhraseExtraction

import java.util.Comparator

import kotlin.comparisons.compareValues

class PhraseExtractionStartTimeComparator : Comparator<PhraseExtraction> {
    override fun compare(a: PhraseExtraction, b: PhraseExtraction): Int = compareValues(a.startTime, b.startTime)
}
