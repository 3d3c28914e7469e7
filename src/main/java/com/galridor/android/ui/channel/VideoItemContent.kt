/*
 * Draws one video row for a lazy-list index and passes the video it shows to onVideoClick when
 * clicked.
 */
package com.galridor.android.ui.channel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galridor.android.data.api.ChannelVideoInfo

internal class VideoItemContent(
    private val items: List<Any?>,
    private val onVideoClick: (ChannelVideoInfo) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
                                            // The unchecked cast throws if the entry at index
                                            // isn't a ChannelVideoInfo, so callers must pass only
                                            // video indices.
                                            val video = items[index] as ChannelVideoInfo
                                            ChannelVideoRow(
                                                video = video,
                                                onVideoClick = { onVideoClick(video) }
                                            )
                                        }
}
