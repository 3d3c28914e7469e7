/*
 * Leaves the detail view by hiding it, dropping any selected podcast episode and resetting the
 * platform; the selected id and title keep their last values.
 */
package com.galridor.android.ui.main

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.PodcastEpisodeRecommendation

internal class ResetRecommendStateAction(
    private val showVideoDetail: MutableState<Boolean>,
    private val selectedPodcastEpisode: MutableState<PodcastEpisodeRecommendation?>,
    private val selectedVideoPlatform: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        Log.d("RecommendScreen", "🔙 返回按钮 - 重置状态")
        showVideoDetail.value = false
        selectedPodcastEpisode.value = null
        // The reset value is "YouTube", which differs in case from the "youtube" fallback that
        // PlayRecommendedVideoAction writes.
        selectedVideoPlatform.value = "YouTube"
    }
}
