/*
 * Adapts PhraseVideoGroupView to a lazy list item, holding one video's title, its extractions and
 * the click callback that takes video info and a Double.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galridor.android.data.model.PhraseExtraction
import com.galridor.android.data.model.PhraseVideoInfo

/**
 * 视频分组项
 */
internal class VideoGroupItem(
    private val videoTitle: String?,
    private val videoExtractions: List<PhraseExtraction>,
    private val onVideoClick: (PhraseVideoInfo, Double) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The title may be null and is passed through unchanged.
        PhraseVideoGroupView(
            videoTitle,
            videoExtractions,
            onVideoClick
        )
    }
}
