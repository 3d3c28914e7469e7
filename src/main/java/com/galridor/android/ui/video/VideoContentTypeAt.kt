/*
 * Maps a list index to the content type of the video at that position.
 */
package com.galridor.android.ui.video

internal class VideoContentTypeAt(
    private val contentType: (VideoItem) -> Any?,
    private val items: List<VideoItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
