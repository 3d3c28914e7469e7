/*
 * Maps a list index to the key computed for that platform string.
 */
package com.galridor.android.ui.video

private class PlatformKeyAt(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
