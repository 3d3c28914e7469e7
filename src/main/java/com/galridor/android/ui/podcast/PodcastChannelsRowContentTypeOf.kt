/*
 * Adapts an item-based content-type function to a lookup by index into a fixed list. An index
 * outside the list throws.
 */
package com.galridor.android.ui.podcast

public class PodcastChannelsRowContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
