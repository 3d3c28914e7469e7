/*
 * Turns a per-item content type function into an index lookup over items; an out-of-range index
 * throws.
 */
package com.galridor.android.ui.phrase

internal class ItemsContentTypeAccessor(
    private val contentType: (PhraseItem) -> Any?,
    private val items: List<PhraseItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
