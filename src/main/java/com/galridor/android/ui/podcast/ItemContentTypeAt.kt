package com.galridor.android.ui.podcast

/**
 * Maps a list index to that item's content type; the index must lie within items.
 */
private class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
