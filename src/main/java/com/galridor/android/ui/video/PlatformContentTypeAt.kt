/*
 * Maps a list index to the content type of the platform string there.
 */
package com.galridor.android.ui.video

internal class PlatformContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
