package com.galridor.android.ui.sentence

// Default content type: no item declares one.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item, so all rows report the same content type.
     */
    override fun invoke(item: Any?) = null
}
