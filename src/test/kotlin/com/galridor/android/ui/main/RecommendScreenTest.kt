/*
 * Tests the recommendation home screen under Robolectric against StubBackend. The first test
 * checks that pull to refresh reloads the feed after the server list changes. The second opens a
 * subscribed channel from its row and plays a video, and the third checks that the video/podcast
 * toggle is saved in shared preferences. The lazily created user is touched in @Before so sign-in
 * happens before any content is set, while each test can still use that same user object.
 */
package com.galridor.android.ui.main

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.recommendedVideoIds
import com.galridor.stubs.subscribeChannel
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class RecommendScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Lazy so that it first runs once rule.activity exists. signIn() touches it to force that.
     */
    private val user by lazy { StubBackend.signIn(rule.activity) }

    @Before
    fun signIn() {
        user
    }

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun pullToRefreshReloadsTheFeedAndAnItemPlays() {
        // The server's own mutable list of recommended ids, so changing it changes the next feed
        // response.
        val ids = StubBackend.server.store.recommendedVideoIds()
        rule.setContent { RecommendScreen() }
        waitForText("Ordering coffee in English")
        // Dropping the first item makes the refresh observable, since its title must then
        // disappear.
        ids.remove("M7lc1UVf-VE")
        try {
            rule.onNodeWithText("How to learn a language from videos").performTouchInput { swipeDown() }
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Ordering coffee in English").fetchSemanticsNodes().isEmpty() }
        } finally {
            // Restored at index 0 in finally, so a failed wait does not leave the shared server
            // list changed for later tests.
            ids.add(0, "M7lc1UVf-VE")
        }
        rule.onNodeWithText("How to learn a language from videos").performClick()
        // Waits for text that appears once the player is showing the video.
        waitForText("patience.")
    }

    @Test
    fun aSubscribedChannelOpensFromTheRowAndPlaysItsVideo() {
        StubBackend.server.subscribeChannel(user, "UCstandinscience")
        rule.setContent { RecommendScreen() }
        waitForText("Science Corner")
        rule.onNodeWithText("Science Corner").performClick()
        waitForText("98.0K subscribers 订阅者")
        // The title alone could match more than one node. Requiring the 次观看 view count as well
        // picks the video card.
        rule.onNode(hasText("The science of sleep") and hasText("次观看", substring = true)).performClick()
        waitForText("memory.")
    }

    @Test
    fun theTitleSwitchesToPodcastsAndTheChoiceIsKept() {
        rule.setContent { RecommendScreen() }
        rule.onNodeWithContentDescription("视频模式").performClick()
        rule.onNodeWithContentDescription("播客搜索").assertExists()
        // The choice is written as podcast_mode in the recommend_prefs file, so it outlives the
        // screen.
        assertTrue(rule.activity.getSharedPreferences("recommend_prefs", 0).getBoolean("podcast_mode", false))
        rule.onNodeWithContentDescription("播客模式").performClick()
        // Tapping again returns to video mode, where the channel management button is shown.
        rule.onNodeWithContentDescription("管理频道").assertExists()
    }
}
