/*
 * Maps a list index to the key of the video at that position.
 */
package com.galridor.android.ui.video

internal class VideoKeyAt(
    private val key: (VideoItem) -> Any,
    private val items: List<VideoItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
