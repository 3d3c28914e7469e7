/*
 * Draws one search-result card for a lazy list. It casts the indexed item to a search result and
 * passes a remembered click object that reports that result. Any item that is not a search result
 * makes the cast throw.
 */
package com.galridor.android.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galridor.android.data.api.YouTubeSearchResult

class ResultItemContent(
    private val items: List<Any?>,
    private val onVideoClick: (YouTubeSearchResult) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val video = items[index] as YouTubeSearchResult
        val onVideoClickAction = remember(onVideoClick, video) {
            VideoClickAction(onVideoClick, video)
        }
        SearchResultCard(
            video = video,
            onClick = onVideoClickAction
        )
    }
}
