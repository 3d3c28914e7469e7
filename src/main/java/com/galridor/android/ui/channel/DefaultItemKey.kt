package com.galridor.android.ui.channel

/**
 * Returns null for every item, so no explicit key is given.
 */
object DefaultItemKey : (Any?) -> Any? {
    public override operator fun invoke(item: Any?): Nothing? = null
}
