/*
 * Drives the channel subscription screen under Robolectric against StubBackend. One test
 * subscribes the user to a channel ahead of time, taps the one remaining 订阅 button, and checks
 * both the server's subscription set and the channel handed to onNavigateToDetail. The other
 * checks that the 我的频道 tab launches the Google sign-in activity and that a cancelled result leaves
 * the user signed out. Backend state is seeded before show() so the screen's first load already
 * sees it.
 */
package com.galridor.android.ui.channel

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galridor.android.data.model.Channel
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.channelSubscriptions
import com.galridor.stubs.subscribeChannel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelSubscriptionManagementScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Set by the onNavigateToDetail callback in show(). It stays null until a channel is opened,
     * so the final assertions fail if the tap did not navigate.
     */
    private var opened: Channel? = null

    private fun show() = composeRule.setContent {
        ChannelSubscriptionManagementScreen(onNavigateBack = {}, onNavigateToDetail = { opened = it })
    }

    /**
     * Polls the semantics tree for up to 30 seconds until some node carries exactly this text.
     * waitUntil throws on timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        composeRule.waitUntil(30_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun presetChannelsSubscribeAndOpen() {
        // One subscribed beforehand, so 已订阅 shows only once the user's list has loaded, which then
        // can't land after the click and undo it.
        val user = StubBackend.signIn(composeRule.activity)
        StubBackend.server.subscribeChannel(user, "UCstandinscience")
        show()
        waitForText("已订阅")
        // With one channel already subscribed, only one node reads exactly 订阅. onNodeWithText
        // would throw if it matched two, and exact matching keeps 已订阅 out.
        composeRule.onNodeWithText("订阅").performClick()
        // The server set must hold both ids: the one subscribed beforehand and the one just
        // tapped.
        composeRule.waitUntil(30_000) { user.channelSubscriptions().keys == setOf("UCstandinlearn", "UCstandinscience") }
        // Two 已订阅 labels confirm that the UI has caught up with the server.
        composeRule.waitUntil(30_000) { composeRule.onAllNodesWithText("已订阅").fetchSemanticsNodes().size == 2 }
        composeRule.onNodeWithText("Science Corner").performClick()
        assertEquals("UCstandinscience", opened?.id)
        assertEquals("Science Corner", opened?.name)
    }

    @Test
    fun myChannelsStartsTheGoogleSignIn() {
        StubBackend.signIn(composeRule.activity)
        show()
        composeRule.onNodeWithText("我的频道").performClick()
        composeRule.onNodeWithText("使用Google账号登录").performClick()
        // Robolectric records activities started for result instead of launching them, so the
        // sign-in intent is read back here.
        val started = shadowOf(composeRule.activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.component?.className)
        // The sign-in screen answers with no account: still signed out.
        shadowOf(composeRule.activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null)
        composeRule.onNodeWithText("使用Google账号登录").assertExists()
    }
}
