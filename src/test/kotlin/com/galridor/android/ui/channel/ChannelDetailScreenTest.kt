/*
 * Shows ChannelDetailScreen for channel ids the backend knows and for one it does not, recording
 * in `opened` the video passed to onNavigateToVideoDetail. The subscription tests check both the
 * button text and the backend's subscription list for the signed-in user. They wait between steps
 * so that a backend answer cannot land after a later tap and reverse it. A user with cleared
 * tokens shows a refused subscribe rolled back, and an unknown id shows the load error both before
 * and after retry.
 */
package com.galridor.android.ui.channel

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ChannelVideoInfo
import com.galridor.android.data.model.Channel
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.stubs.channelSubscriptions
import com.galridor.stubs.subscribeChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ChannelDetailScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new test instance for each test, so this starts null every time.
     */
    private var opened: ChannelVideoInfo? = null

    private fun show(id: String, name: String) = composeRule.setContent {
        ChannelDetailScreen(Channel(id = id, name = name), onNavigateBack = {}, onNavigateToVideoDetail = { opened = it })
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(30_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun showsHeaderAndLatestVideosAndPlaysOne() {
        StubBackend.start()
        show("UCstandinlearn", "Learn Daily")
        waitForText("Ordering coffee in English")
        // The header shows the channel's subscriber count formatted as 16.6K.
        composeRule.onNodeWithText("16.6K subscribers 订阅者").assertExists()
        composeRule.onNodeWithText("Ordering coffee in English").performClick()
        // The tap hands the clicked video's info to the callback, with its id.
        assertEquals("M7lc1UVf-VE", opened?.id)
    }

    @Test
    fun subscribesAndUnsubscribesOnTheBackend() {
        // Subscribed beforehand, so 已订阅 shows only once the page has loaded the user's list, which
        // then can't land after a click and undo it.
        val user = StubBackend.signIn(context)
        StubBackend.server.subscribeChannel(user, "UCstandinscience")
        show("UCstandinscience", "Science Corner")
        waitForText("已订阅")
        composeRule.onNodeWithText("已订阅").performClick()
        // Polls the backend until the unsubscribe has taken effect there.
        composeRule.waitUntil(30_000) { user.channelSubscriptions().isEmpty() }
        // The stand-in changes before it answers: 订阅 is pressed only once the page has handled
        // that answer, which would otherwise undo the press.
        awaitMain { ShadowLog.getLogsForTag("ChannelManagement").any { it.msg.startsWith("✅ 取消订阅成功") } }
        waitForText("订阅")
        composeRule.onNodeWithText("订阅").performClick()
        composeRule.waitUntil(30_000) { "UCstandinscience" in user.channelSubscriptions() }
        waitForText("已订阅")
    }

    @Test
    fun aRefusedSubscribeRollsBack() {
        val user = StubBackend.signIn(context)
        // Clearing the user's tokens on the backend makes it refuse the token saved on the device.
        user.tokens.clear()
        show("UCstandinscience", "Science Corner")
        waitForText("订阅")
        composeRule.onNodeWithText("订阅").performClick()
        // Any 已订阅 shown after the tap must disappear once the refusal arrives.
        composeRule.waitUntil(30_000) { composeRule.onAllNodesWithText("已订阅").fetchSemanticsNodes().isEmpty() }
        composeRule.onNodeWithText("订阅").assertExists()
        assertTrue(user.channelSubscriptions().isEmpty())
    }

    @Test
    fun anUnknownChannelShowsItsFailureWithRetry() {
        StubBackend.start()
        show("UCnosuchchannel", "Nobody")
        // The backend answers 404 for this id; retry fetches again and shows the same failure.
        waitForText("加载失败: HTTP 404")
        composeRule.onNodeWithText("重试").performClick()
        waitForText("加载失败: HTTP 404")
    }
}
