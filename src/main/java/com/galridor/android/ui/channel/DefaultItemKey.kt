package com.galridor.android.ui.channel

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so no explicit key is given.
 */
object DefaultItemKey : Lambda<Any?>(1),
    Function1<Any?,Any?> {
    public override operator fun invoke(item: Any?): Nothing? = null
}
