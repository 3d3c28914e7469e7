/*
 * Maps a list index to the key of that result item.
 */
package com.galridor.android.ui.search

class ResultItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
