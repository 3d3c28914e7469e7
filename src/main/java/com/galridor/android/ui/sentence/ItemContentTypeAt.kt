package com.galridor.android.ui.sentence

// Maps a list index to the content type of the item at that position.
internal class ItemContentTypeAt(private val contentType: (SentenceItem) -> Any?, private val items: List<SentenceItem>) :
    (Int) -> Any? {
    /**
     * Same index rule as the key lookup: an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
