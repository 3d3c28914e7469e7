/*
 * Maps a list index to the key the key function gives that item.
 */
package com.galridor.android.ui.podcast

public class PodcastChannelsRowKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
