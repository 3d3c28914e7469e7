/*
 * Checks that caching a podcast episode from VideoDetailTopBar changes the source
 * PodcastPlayerView plays. The player first loads the StubBackend URL. The test then taps the
 * cache action, confirms it and waits for the cached marker, and gets the file from
 * PodcastCacheService. Finally it removes the player and shows it again through a state flag, so a
 * new ExoPlayer is built, and expects that player's media item to be the cached file's URI.
 */
package com.galridor.android.ui.video

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.services.PodcastCacheService
import com.galridor.android.testing.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Caching an episode from the player's top bar; the player then plays the file, not the URL. */
@RunWith(RobolectricTestRunner::class)
class PodcastCacheTopBarTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun topBarCachesTheEpisodeAndThePlayerPrefersTheCachedFile() {
        val url = StubBackend.start().baseUrl + "/media/audio/ep-0002-standin.wav"
        var player: ExoPlayer? = null
        // This is snapshot state, so changing it recomposes the Column and disposes or recreates
        // PodcastPlayerView.
        var showPlayer by mutableStateOf(true)
        rule.setContent {
            Column {
                VideoDetailTopBar("", "", {}, {}, isPodcast = true, episodeUuid = "ep-0002-standin",
                    podcastAudioUrl = url, videoTitle = "Episode 2", onShowSettings = {})
                if (showPlayer) PodcastPlayerView(url, null, "ep-0002-standin", {}, {}, {}, onPlayerReady = { player = it })
            }
        }
        // onPlayerReady fires asynchronously, so the test waits until the player has been handed
        // over.
        rule.waitUntil(10_000) { player != null }
        assertEquals(url, player!!.currentMediaItem!!.localConfiguration!!.uri.toString())

        rule.onNodeWithContentDescription("缓存播客").performClick()
        rule.onNodeWithText("开始下载").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("已缓存")).fetchSemanticsNodes().isNotEmpty() }
        val file = PodcastCacheService.getInstance(context).getCachedFile("ep-0002-standin")!!
        // A canonical WAV header is 44 bytes, so a larger file shows that audio data was also
        // written.
        assertTrue(file.length() > 44)

        showPlayer = false
        // Clearing the reference first means the wait below can only succeed once the recreated
        // player calls back.
        player = null
        // Lets the composition dispose the old player before it is shown again.
        rule.waitForIdle()
        showPlayer = true
        // Idles the main looper on each poll, so tasks posted to the main thread run between
        // checks.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); player != null }
        assertEquals(file.toURI().toString(), player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
