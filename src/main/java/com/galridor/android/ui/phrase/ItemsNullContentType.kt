/*
 * Gives every item a null content type, so all items count as one type.
 */
package com.galridor.android.ui.phrase

internal object ItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
