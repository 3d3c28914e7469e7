package com.galridor.android.ui.podcast

/**
 * Maps a list index to that item's key; the index must lie within items.
 */
private class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
