/*
 * Fills a lazy list with skeleton placeholders in a fixed order: a channel header, a videos
 * header, then 15 video rows, 17 items in all, independent of any data.
 */
package com.galridor.android.ui.channel

import androidx.compose.foundation.lazy.LazyListScope

internal object SkeletonListContent : (LazyListScope) -> Unit {
    public override operator fun invoke(lazyColumn: LazyListScope) {
                                    lazyColumn.item { SkeletonChannelHeader() }
                                    lazyColumn.item { SkeletonVideosHeader() }
                                    lazyColumn.items(
                                        count = 15,
                                        itemContent = { SkeletonVideoRow() }
                                    )
                                }
}
