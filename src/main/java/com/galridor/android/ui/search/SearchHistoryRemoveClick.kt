/*
 * Calls the remove callback with the query captured at construction.
 */
package com.galridor.android.ui.search

internal class SearchHistoryRemoveClick(
    private val onRemoveItem: (String) -> Unit,
    private val query: String
) : () -> Unit {
    override operator fun invoke() {
        onRemoveItem(query)
    }
}
