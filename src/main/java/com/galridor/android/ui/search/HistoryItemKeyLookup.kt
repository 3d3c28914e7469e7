/*
 * Maps a list index to the key of that history item.
 */
package com.galridor.android.ui.search

class HistoryItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
