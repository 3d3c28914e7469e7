/*
 * Tests podcast search, the series detail page and its per-series episode cache against
 * StubBackend. Two fixed PodcastSeries values describe the series that the detail tests open. The
 * search test types a query, opens a result and checks which episode taps reach the pick callback.
 * The subscribe test checks creation, a rejected toggle while tokens are cleared, and a later
 * unsubscribe. The cache test seeds the shared-preferences cache with saveToCache, switches series
 * through keyed state, and checks that refresh replaces the cached list.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.testing.StubBackend
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Taddy search, the series page (cached episodes, refresh, subscribe) and episode picks. */
@RunWith(RobolectricTestRunner::class)
class PodcastSearchAndDetailTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val everyday = PodcastSeries("pod-standin-1", "Everyday English Podcast", "Standin Studio", null, null, 2)
    private val business = PodcastSeries("pod-standin-2", "Business English Weekly", "Office Talk", null, null, 2)

    private fun has(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitForText(text: String) = rule.waitUntil(10_000) { has(text) }

    private fun subscribedUuids(token: String) = runBlocking {
        ApiConfig.podcastApiService.getUserSubscriptions("Token $token").body()!!.subscriptions.map { it.taddySeriesUuid }
    }

    @Test
    fun searchFindsASeriesWhoseEpisodesPlayWithTheirId() {
        StubBackend.start()
        var picked: List<String>? = null
        rule.setContent { PodcastSearchScreen(onNavigateBack = {}) { a, t, i, u -> picked = listOf(a, t, i, u) } }
        // The screen has a single text field, found by its set-text action.
        rule.onNode(hasSetTextAction()).performTextInput("business")
        rule.onNodeWithContentDescription("搜索").performClick()
        waitForText("Business English Weekly")
        rule.onNodeWithText("Office Talk").assertExists()
        rule.onNodeWithText("2 集").assertExists()
        // Only the series matching the query is listed.
        assertEquals(false, has("Everyday English Podcast"))

        rule.onNodeWithText("Business English Weekly").performClick()
        waitForText("Meetings that work")
        // Taddy's JSON nulls (no description, no audio) are not read as the text "null".
        assertEquals(false, has("null"))
        rule.onNodeWithText("Bonus: listener questions").performClick()
        // An episode with no audio is not handed on, so picked stays null.
        assertNull(picked)
        rule.onNodeWithText("Meetings that work").performClick()
        // The first element, the audio URL, includes the server address, so it is checked by
        // suffix below. The image slot is an empty string.
        assertEquals(listOf("Meetings that work", "", "ep-0003-standin"), picked!!.drop(1))
        assertEquals(true, picked!![0].endsWith("/media/audio/ep-0003-standin.wav"))
        // The pick closes the series page, back to the results.
        rule.onNodeWithText("Office Talk").assertExists()
    }

    @Test
    fun subscribingCreatesTheSeriesThenTogglesAndAFailedToggleKeepsTheState() {
        StubBackend.start()
        val user = StubBackend.signIn(context)
        val token = user.tokens.first()
        // Opened directly with a series the user has no record of, so the first subscribe has to
        // create it.
        rule.setContent { PodcastDetailScreen(business, onNavigateBack = {}) { _, _, _, _ -> } }
        waitForText("Meetings that work")
        rule.onNodeWithText("Subscribe").performClick()
        waitForText("Subscribed")
        assertEquals(listOf("pod-standin-2"), subscribedUuids(token))

        user.tokens.clear()
        rule.onNodeWithText("Subscribed").performClick()
        // Waits until either label is shown again, then requires the unchanged Subscribed.
        rule.waitUntil(10_000) { has("Subscribed") || has("Subscribe") }
        rule.onNodeWithText("Subscribed").assertExists()

        user.tokens += token
        assertEquals(listOf("pod-standin-2"), subscribedUuids(token))
        rule.onNodeWithText("Subscribed").performClick()
        waitForText("Subscribe")
        // With the token restored, the second tap unsubscribes and the server list is empty.
        assertEquals(emptyList<String>(), subscribedUuids(token))
    }

    @Test
    fun episodesAreCachedPerSeriesAndRefreshReplacesTheCache() {
        StubBackend.start()
        val prefs = context.getSharedPreferences("podcast_episodes_cache", Context.MODE_PRIVATE)
        // Seeds the cache only for everyday, with one episode whose other fields are null.
        saveToCache(everyday, Gson(), prefs, listOf(PodcastEpisode("old-1", "Cached episode", null, null, null, null, null)))
        var series by mutableStateOf(everyday)
        // key(series.uuid) drops the page's remembered state on each switch, so each series loads
        // afresh from its own cache entry.
        rule.setContent { key(series.uuid) { PodcastDetailScreen(series, onNavigateBack = {}) { _, _, _, _ -> } } }
        waitForText("Cached episode")
        // The cached entry is shown instead of fetched episodes, so the server's titles are
        // absent.
        assertEquals(false, has("Episode 2: Making plans"))

        series = business
        waitForText("Meetings that work")
        // business has no cache entry, so its episodes come from the server.
        assertEquals(false, has("Cached episode"))
        // Switching back shows everyday's cached list again, not the episodes fetched for
        // business.
        series = everyday
        waitForText("Cached episode")

        // Refresh fetches from the server and overwrites this series' cache entry.
        rule.onNodeWithContentDescription("刷新").performClick()
        waitForText("Episode 2: Making plans")
        assertEquals(false, has("Cached episode"))
        // The stored entry now holds the two episodes fetched from the server, in the order the
        // test expects.
        assertEquals(listOf("Episode 2: Making plans", "Episode 1: Small talk at work"),
            loadFromCache(everyday, Gson(), prefs)!!.map { it.name })
    }
}
