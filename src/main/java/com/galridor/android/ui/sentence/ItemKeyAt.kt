package com.galridor.android.ui.sentence

// Maps a list index to the key of the item at that position.
internal class ItemKeyAt(private val key: (SentenceItem) -> Any, private val items: List<SentenceItem>) :
    (Int) -> Any {
    /**
     * The index must be within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
