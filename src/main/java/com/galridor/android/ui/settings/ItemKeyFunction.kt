package com.galridor.android.ui.settings

/** Maps a list index of the cached files LazyColumn to the key of the item at that index. */
private class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index lies outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
