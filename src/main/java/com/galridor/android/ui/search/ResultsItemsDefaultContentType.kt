package com.galridor.android.ui.search

// Default content type for result list items: none.
object ResultsItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every result item the same content type.
     */
    override operator fun invoke(it: Any?): Nothing? = null
}
