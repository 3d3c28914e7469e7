/*
 * Uses the item's id as the list key, so ids must be unique within the list.
 */
package com.galridor.android.ui.phrase

internal object PhraseItemKey : (PhraseItem) -> Any {
    override fun invoke(item: PhraseItem): Any = item.id
}
