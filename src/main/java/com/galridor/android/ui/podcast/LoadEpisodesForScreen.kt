/*
 * Connects loadPodcastEpisodes to a screen's Compose state, so that its loading, success and error
 * callbacks write straight into the caller's loading flag, episode list and error text.
 */
package com.galridor.android.ui.podcast

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastEpisodeRecommendation

/**
 * 加载剧集数据（带加载状态）
 */
suspend fun loadEpisodesForScreen(
    context: Context,
    isLoading: MutableState<Boolean>,
    episodes: MutableState<List<PodcastEpisodeRecommendation>>,
    errorMessage: MutableState<String?>
) {
    // Each lambda only assigns the value it receives, and nothing here resets errorMessage before
    // loading.
    loadPodcastEpisodes(
        context = context,
        onLoading = { loading -> isLoading.value = loading },
        onSuccess = { episodesList -> episodes.value = episodesList },
        onError = { error -> errorMessage.value = error }
    )
}
