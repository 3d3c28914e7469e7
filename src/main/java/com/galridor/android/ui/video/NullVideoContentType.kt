/*
 * Video list counterpart of the null content-type function: every item yields null.
 */
package com.galridor.android.ui.video

internal object NullVideoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
