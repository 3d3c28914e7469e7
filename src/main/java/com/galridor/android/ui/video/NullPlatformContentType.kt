/*
 * Content-type function that returns null for every item passed in.
 */
package com.galridor.android.ui.video

internal object NullPlatformContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
