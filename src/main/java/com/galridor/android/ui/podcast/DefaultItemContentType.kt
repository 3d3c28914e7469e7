/*
 * Content-type function that returns null for every item.
 */
package com.galridor.android.ui.podcast

private object DefaultItemContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
