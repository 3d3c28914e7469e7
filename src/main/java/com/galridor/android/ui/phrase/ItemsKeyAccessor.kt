/*
 * Turns a per-item key function into an index lookup over items; an out-of-range index throws.
 */
package com.galridor.android.ui.phrase

internal class ItemsKeyAccessor(
    private val key: (PhraseItem) -> Any,
    private val items: List<PhraseItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
