/*
 * Closes the podcast detail view by hiding it and clearing the selected series, so the shared
 * series state holds null afterward.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastSeries

internal class ClosePodcastDetailAction(
    private val showPodcastDetail: MutableState<Boolean>,
    private val selectedPodcastSeries: MutableState<PodcastSeries?>,
) : Function0<Unit> {
    override fun invoke() {
        showPodcastDetail.value = false
        selectedPodcastSeries.value = null
    }
}
