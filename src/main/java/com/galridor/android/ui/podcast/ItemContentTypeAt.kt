/*
 * Turns a per-item content-type function into an index-based one: each call looks up items[index]
 * and passes that item to the wrapped function.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

private class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

class PodcastSeriesItemContentTypeAt(private val contentType: Function1<Any, Any?>, private val items: List<PodcastSeries>) : Function1<Int, Any?> {
    /**
     * An index outside items throws from the list lookup before contentType runs.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
