/*
 * Runs the YouTube search screen inside a real activity, which the search history manager and
 * preferences repository use as context, with results served by the stub backend. History is
 * cleared before each test because the manager is a singleton that keeps earlier queries. One test
 * searches, plays a result, then plays another video from its channel page. The other reruns a
 * search by tapping a saved history entry.
 */
package com.galridor.android.ui.search

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.galridor.android.data.manager.SearchHistoryManager
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class YouTubeSearchScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter, so each access asks the singleton for the current activity's instance.
     */
    private val history get() = SearchHistoryManager.getInstance(rule.activity)

    @Before
    fun setUp() {
        StubBackend.signIn(rule.activity)
        history.clearHistory()
        rule.setContent { YouTubeSearchScreen({}, UserPreferencesRepository(rule.activity)) }
    }

    /**
     * Thirty seconds, since searches, playback and channel pages each wait on backend responses.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aResultPlaysAndItsChannelPagePlaysAnotherVideo() {
        rule.onNode(hasSetTextAction()).performTextInput("coffee")
        // The IME action submits the query, which is then stored in history.
        rule.onNode(hasSetTextAction()).performImeAction()
        waitForText("Ordering coffee in English")
        assertEquals(listOf("coffee"), history.searchHistory.value)

        rule.onNodeWithText("Ordering coffee in English").performClick()
        waitForText("please?")
        // The channel name also sits in the result card with the video title, so the node without
        // the title is the channel link.
        rule.onNode(hasText("Learn Daily") and !hasText("Ordering coffee in English")).performClick()
        waitForText("16.6K subscribers 订阅者")
        // The node that also carries a view count is the channel page's video entry for this
        // title.
        rule.onNode(hasText("How to learn a language from videos") and hasText("次观看", substring = true)).performClick()
        waitForText("patience.")
    }

    @Test
    fun anEarlierSearchRunsAgainFromTheHistory() {
        history.addSearchQuery("sleep")
        waitForText("搜索历史")
        rule.onNodeWithText("sleep").performClick()
        waitForText("The science of sleep")
        // Only the history query ran, so no coffee results appear.
        assertEquals(0, rule.onAllNodesWithText("Ordering coffee in English").fetchSemanticsNodes().size)
    }
}
