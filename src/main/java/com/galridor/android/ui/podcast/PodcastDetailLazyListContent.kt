/*
 * Builds the podcast detail list as a function applied to a LazyListScope: a header item, a fixed
 * "Recent Episodes" title, then one of three bodies chosen from shared state. The MutableState
 * fields are read each time invoke runs, so the body follows isLoading and episodes as they are at
 * that moment. The subscription state, scope, database id and repository go only to the header
 * item. Each episode row gets a remembered EpisodeClickAction built from the episode, the click
 * callback and the podcast.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.repository.UserPreferencesRepository

import kotlinx.coroutines.CoroutineScope

/**
 * LazyColumn content of the podcast detail screen: header, section title and
 * either loading placeholders, an empty message or the episode rows.
 */
internal class PodcastDetailLazyListContent(
    private val podcast: PodcastSeries,
    private val isSubscribing: MutableState<Boolean>,
    private val isSubscribed: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val podcastDatabaseId: MutableState<String?>,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val isLoading: MutableState<Boolean>,
    private val episodes: MutableState<List<PodcastEpisode>>,
    private val onEpisodeClick: (String, String, String, String) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * The header and title are emitted first in every state, so the body always starts at the
     * third position.
     */
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            PodcastDetailHeaderItem(
                podcast,
                isSubscribing,
                isSubscribed,
                scope,
                podcastDatabaseId,
                userPreferencesRepository
            )
        }

        listScope.item {
            Text(
                text = "Recent Episodes",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }

        when {
            // Loading is checked before emptiness, so any episodes already held stay hidden while
            // loading. Exactly five placeholder rows show, whatever the real episode count turns
            // out to be.
            isLoading.value -> {
                listScope.items(count = 5) { PodcastEpisodeSkeleton() }
            }
            // Reached only when not loading; an empty list gives one centered message item rather
            // than zero rows.
            episodes.value.isEmpty() -> {
                listScope.item {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No episodes available",
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            else -> {
                // episodes.value is read once here, so every row item in this pass uses the same
                // list, and the item lambdas capture these locals.
                val episodesValue = episodes.value
                val onEpisodeClickValue = onEpisodeClick
                val podcastValue = podcast
                listScope.items(episodesValue) { episode ->
                    val rowAction = remember(episode, onEpisodeClickValue, podcastValue) {
                        EpisodeClickAction(
                            episode,
                            onEpisodeClickValue,
                            podcastValue
                        )
                    }
                    PodcastEpisodeRow(episode, rowAction)
                }
            }
        }
    }
}
