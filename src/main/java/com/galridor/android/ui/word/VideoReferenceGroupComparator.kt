package com.galridor.android.ui.word

import com.galridor.android.data.model.WordReference

import java.util.Comparator

/**
 * A comparator for WordReference objects in a group to sort them by start time
 */
class VideoReferenceGroupComparator : Comparator<WordReference> {
    override fun compare(a: WordReference, b: WordReference): Int {
        // Earlier subtitles sort first; equal start times compare as zero and count as ties.
        return a.subtitle.startTime.compareTo(b.subtitle.startTime)
    }
}
