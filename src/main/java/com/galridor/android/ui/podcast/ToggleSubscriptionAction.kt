/*
 * Bundles the state needed to follow or unfollow a podcast into an object that can be passed
 * wherever a plain () -> Unit click callback is expected.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.repository.UserPreferencesRepository

import kotlinx.coroutines.CoroutineScope

// 关注/取消关注播客
class ToggleSubscriptionAction(
    private val scope: CoroutineScope,
    private val podcastDatabaseId: MutableState<String?>,
    private val isSubscribing: MutableState<Boolean>,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val podcast: PodcastSeries,
    private val isSubscribed: MutableState<Boolean>
) : () -> Unit {

    /**
     * Each call forwards the captured values to toggleSubscription. They are MutableState objects,
     * so any writes it makes reach the UI that reads them.
     */
    override fun invoke() {
        toggleSubscription(
            scope,
            podcastDatabaseId,
            isSubscribing,
            userPreferencesRepository,
            podcast,
            isSubscribed,
        )
    }
}
