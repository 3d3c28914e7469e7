/*
 * Draws one episode card for the episode at a given index. Its click handler binds that episode to
 * the episode callback.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galridor.android.data.model.PodcastEpisodeRecommendation

public class PodcastEpisodeListItem(
    private val items: List<PodcastEpisodeRecommendation>,
    private val onEpisodeClick: (PodcastEpisodeRecommendation) -> Unit,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // Remembered against both the callback and the episode, so a new click object is built
        // only when one of them changes.
        val onClick = remember(onEpisodeClick, episode) {
            PodcastEpisodeCardClick(onEpisodeClick, episode)
        }
        PodcastEpisodeCard(episode, onClick)
    }
}
