package com.galridor.android.ui.channel

/**
 * Returns null for every item, so all items share one content type.
 */
object DefaultContentType : (Any?) -> Any? {
    public override operator fun invoke(item: Any?): Nothing? = null
}
