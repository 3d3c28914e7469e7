/*
 * Checks that the podcast management screen subscribes a curated series through the UI, and that a
 * failed unsubscribe leaves both the button and the server subscription unchanged. The failure is
 * forced by clearing the user's token set so that the server rejects the request. The token is
 * then restored before the subscriptions are read back.
 */
package com.galridor.android.ui.podcast

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.testing.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastManagementScreenTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * True when any node carries exactly this text.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun subscribedUuids(token: String) = runBlocking {
        ApiConfig.podcastApiService.getUserSubscriptions("Token $token").body()!!.subscriptions.map { it.taddySeriesUuid }
    }

    @Test
    fun curatedPodcastsToggleAndAFailedToggleKeepsTheState() {
        StubBackend.start()
        val user = StubBackend.signIn(context)
        // The raw token, to which subscribedUuids adds the "Token " prefix.
        val token = user.tokens.first()
        rule.setContent { PodcastManagementScreen(onNavigateBack = {}) }
        rule.waitUntil(10_000) { has("Everyday English Podcast") }
        // Exactly one 订阅 button must show here, or onNodeWithText would throw.
        rule.onNodeWithText("订阅").performClick()
        rule.waitUntil(10_000) { has("已订阅") }
        assertEquals(listOf("pod-standin-1"), subscribedUuids(token))

        user.tokens.clear()
        rule.onNodeWithText("已订阅").performClick()
        // Waits until a label is shown again, then requires it to still be 已订阅.
        rule.waitUntil(10_000) { has("已订阅") || has("订阅") }
        rule.onNodeWithText("已订阅").assertExists()
        // The token is restored only to read the server, which must still list the series.
        user.tokens += token
        assertEquals(listOf("pod-standin-1"), subscribedUuids(token))
    }
}
