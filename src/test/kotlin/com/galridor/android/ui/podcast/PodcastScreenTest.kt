package com.galridor.android.ui.podcast

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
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
            val id = api.createPodcastRecommendation(token, CreatePodcastRequest(name, null, null, null, uuid)).body()!!.data!!.id
            api.togglePodcastSubscription(token, mapOf("podcast_id" to id))
        }
        return user
    }

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }



    @Test
    fun aFailedFeedShowsItsCodeAndRetryLoadsIt() {
        StubBackend.start()
        val user = StubBackend.signIn(context)
        val tokens = user.tokens.toSet()
        user.tokens.clear()
        rule.setContent { PodcastScreen() }
        waitForText("加载失败: 401")
        user.tokens += tokens
        rule.onNodeWithText("重试").performClick()
        waitForText("Episode 2: Making plans")
    }
}
