/*
 * Callable that deselects the current podcast by writing null into the shared selection state.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries

internal class ClearSelectedPodcast(private val selectedPodcast: MutableState<PodcastSeries?>) : Function0<Unit> {
    override fun invoke() {
        selectedPodcast.value = null
    }
}
