package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

class ItemKeyAt(private val key: Function1<Any, Any>, private val items: List<PodcastSeries>) : Function1<Int, Any> {
    /**
     * The index must lie within items, or get throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any {
        return key.invoke(items.get(p1));
    }
}
