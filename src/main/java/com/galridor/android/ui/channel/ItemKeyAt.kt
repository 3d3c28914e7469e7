/*
 * Maps a list index to the key of the item at it.
 */
package com.galridor.android.ui.channel

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    public override operator fun invoke(index: Int): Any = key(items[index])
}
