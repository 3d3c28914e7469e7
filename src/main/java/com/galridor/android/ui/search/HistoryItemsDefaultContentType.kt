package com.galridor.android.ui.search

// Default content type for history list items: none.
object HistoryItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every history item the same content type.
     */
    override operator fun invoke(it: Any?): Nothing? = null
}
