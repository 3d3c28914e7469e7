/*
 * Maps a list index to the key that the key function computes for items[index].
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.RecommendedVideo

private class RecommendItemKey(
    private val key: (RecommendedVideo) -> Any,
    private val items: List<RecommendedVideo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
