/*
 * Maps a list index to the content type of the item at it.
 */
package com.galridor.android.ui.channel

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
