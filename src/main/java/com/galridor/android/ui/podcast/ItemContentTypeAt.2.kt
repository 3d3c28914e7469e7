package com.galridor.android.ui.podcast

import com.galridor.android.data.model.PodcastSeries

class ItemContentTypeAt(private val contentType: Function1<Any, Any?>, private val items: List<PodcastSeries>) : Function1<Int, Any?> {
    /**
     * The index must lie within items; the content type comes from that podcast.
     */
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items.get(p1));
    }
}
