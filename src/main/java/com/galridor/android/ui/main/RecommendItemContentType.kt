/*
 * Maps a list index to its item's content type by applying the given function to items[index].
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.RecommendedVideo

private class RecommendItemContentType(
    private val contentType: (RecommendedVideo) -> Any?,
    private val items: List<RecommendedVideo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
