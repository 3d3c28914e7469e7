/*
 * Renders the word's reference area as one lazy-list item: a loading view while references load,
 * an empty view when there are none, otherwise one group per video title. The loading flag and
 * reference list are read from State, so changes to them recompose this item, while the grouping
 * map is used as passed in.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.galridor.android.data.model.VideoInfo
import com.galridor.android.data.model.WordReference

/**
 * Video reference list or empty/loading state.
 */
internal class ReferenceListItem(
    private val isLoadingReferences: State<Boolean>,
    private val wordReferences: State<List<WordReference>>,
    private val groupedReferences: Map<String, List<WordReference>>,
    private val onVideoClick: (VideoInfo, Double) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Loading is checked first, so an empty list during loading still shows the loading view.
        when {
            isLoadingReferences.value -> LoadingReferencesView()
            wordReferences.value.isEmpty() -> EmptyReferencesView()
            else -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Sorting the keys puts groups in title order, and empty groups are skipped.
                    // Each group's title comes from its first reference.
                    groupedReferences.keys.sorted().forEach { videoTitle ->
                        groupedReferences[videoTitle]?.takeIf { it.isNotEmpty() }?.let { referencesForVideo ->
                            VideoReferenceGroup(
                                videoTitle = referencesForVideo.first().videoTitle,
                                references = referencesForVideo,
                                onVideoClick = onVideoClick
                            )
                        }
                    }
                }
            }
        }
    }
}
