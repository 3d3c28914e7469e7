package com.galridor.android.ui.channel

import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to that item's key. The index must be within items.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Lambda<Any?>(1),
    Function1<Int,Any?> {
    public override operator fun invoke(index: Int): Any = key(items[index])
}
