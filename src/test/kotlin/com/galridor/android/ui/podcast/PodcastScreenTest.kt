/*
 * Tests the podcast home screen and, through it, the series detail page against StubBackend.
 * signInSubscribedTo starts the backend, signs in, creates a podcast record for a series id and
 * toggles the subscription on it, so the home screen opens with that series subscribed. The first
 * test swaps PodcastScreen for PodcastDetailScreen through a series state variable in place of
 * navigation, and records what each screen's callbacks hand on. The others cover pull to refresh
 * on an empty feed, and a 401 failure followed by a retry.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.CreatePodcastRequest
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The podcast home: subscribed series, the episode feed, pull to refresh, picks handed on. */
@RunWith(RobolectricTestRunner::class)
class PodcastScreenTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun signInSubscribedTo(uuid: String, name: String): User {
        StubBackend.start()
        val user = StubBackend.signIn(context)
        val token = "Token " + user.tokens.first()
        runBlocking {
            val api = ApiConfig.podcastApiService
            // The create call returns the server id that the toggle needs. One toggle on the new
            // record leaves the user subscribed.
            val id = api.createPodcastRecommendation(token, CreatePodcastRequest(name, null, null, null, uuid)).body()!!.data!!.id
            api.togglePodcastSubscription(token, mapOf("podcast_id" to id))
        }
        return user
    }

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun homeShowsSubscribedSeriesAndFeedAndOpensThemWithTheirData() {
        signInSubscribedTo("pod-standin-1", "Everyday English Podcast")
        var episode: PodcastEpisodeRecommendation? = null
        var clicked: List<String>? = null
        // Held in state so that picking a series recomposes into the detail page, and navigating
        // back returns home.
        var series by mutableStateOf<PodcastSeries?>(null)
        rule.setContent {
            // Copied to a local because a delegated property can't be smart-cast after the null
            // check.
            val open = series
            if (open == null) PodcastScreen(onEpisodeClick = { episode = it }, onSeriesClick = { series = it })
            else PodcastDetailScreen(open, onNavigateBack = { series = null }) { a, t, i, u -> clicked = listOf(a, t, i, u) }
        }
        // Episode 2 showing means the feed has loaded, not just the subscribed row.
        waitForText("Episode 2: Making plans")
        rule.onNodeWithText("Episode 1: Small talk at work").performClick()
        // The tap hands on the episode object itself, with its audio URL on the stub server.
        assertEquals("ep-0001-standin", episode?.taddyEpisodeUuid)
        assertTrue(episode!!.audioUrl.endsWith("/media/audio/ep-0001-standin.wav"))

        // The avatar opens the series page, which knows the user is subscribed.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Everyday English Podcast").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Everyday English Podcast").performClick()
        waitForText("Subscribed")
        waitForText("Episode 1: Small talk at work")
        rule.onNodeWithText("Episode 1: Small talk at work").performClick()
        // Taddy gives the episode no image (JSON null), so the series image is handed on.
        assertEquals(series?.imageUrl, clicked!![2])
        assertTrue(clicked!![2].endsWith("/media/podcast/pod-standin-1.png"))
        assertEquals("ep-0001-standin", clicked!![3])
    }

    @Test
    fun pullToRefreshSyncsTheLatestEpisodesOfSubscribedSeries() {
        signInSubscribedTo("pod-standin-2", "Business English Weekly")
        rule.setContent { PodcastScreen() }
        waitForText("暂无播客剧集")
        // Pull the whole empty-feed view down: the label alone is shorter than the refresh distance.
        rule.onNode(hasScrollAction() and hasAnyChild(hasText("暂无播客剧集"))).performTouchInput { swipeDown() }
        waitForText("Meetings that work")
        // The series avatar, found by its content description, shows once the refresh has synced
        // the series.
        rule.onNodeWithContentDescription("Business English Weekly").assertExists()
    }

    @Test
    fun aFailedFeedShowsItsCodeAndRetryLoadsIt() {
        StubBackend.start()
        val user = StubBackend.signIn(context)
        // Copied before clear(), because the set itself is emptied.
        val tokens = user.tokens.toSet()
        // With no valid token the feed request is rejected, and the screen shows the 401 code.
        user.tokens.clear()
        rule.setContent { PodcastScreen() }
        waitForText("加载失败: 401")
        // Restoring the tokens lets the retry succeed on the same screen, without a new
        // setContent.
        user.tokens += tokens
        rule.onNodeWithText("重试").performClick()
        waitForText("Episode 2: Making plans")
    }
}
