/*
 * Index-based key lookups: each call fetches items[index] and returns whatever the wrapped key
 * function gives for it.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

private class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

/**
 * Unlike ItemKeyAt, both the key function and the result here are non-null Any.
 */
class PodcastSeriesItemKeyAt(private val key: Function1<Any, Any>, private val items: List<PodcastSeries>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
