/*
 * Calls the history-click callback with the query captured at construction.
 */
package com.galridor.android.ui.search

internal class SearchHistoryItemClick(
    private val onHistoryItemClick: (String) -> Unit,
    private val query: String
) : () -> Unit {
    override operator fun invoke() {
        onHistoryItemClick(query)
    }
}
