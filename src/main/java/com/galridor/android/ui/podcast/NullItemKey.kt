package com.galridor.android.ui.podcast

// Default content type for lazy list items: every item maps to null.
object NullItemKey : Function1<Any?, Any?> {
    /**
     * Always null, so every item shares one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
