/*
 * Maps a list index to the content type of that history item.
 */
package com.galridor.android.ui.search

class HistoryItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
