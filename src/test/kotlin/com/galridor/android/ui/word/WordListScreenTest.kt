/*
 * Tests the word list screen and the word detail sheet against the stub backend. The first test
 * builds a word list by looking words up, favourites one word and filters to favourites. It then
 * opens that word's references to saved videos and jumps from one reference to its video time. The
 * second test drives the detail sheet alone: it requests a Deja definition, plays the
 * pronunciation through Robolectric's shadow media player with the token in the audio URL, and
 * jumps from a reference.
 */
package com.galridor.android.ui.word

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.VideoInfo
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.android.utils.CacheManager
import com.galridor.stubs.Catalog
import com.galridor.stubs.User
import com.galridor.stubs.saveVideo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class WordListScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var user: User
    private lateinit var token: String

    @Before
    fun setUp() {
        user = StubBackend.signIn(context)
        // The stored auth token is sent as "Token <token>" by lookUp and is expected in the
        // pronunciation URL.
        token = UserPreferencesRepository(context).getAuthToken()!!
        runBlocking { CacheManager.getInstance().clear() }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Calls the word detail API directly for each word. The test relies on these lookups putting
     * the words on the user's word list, which the screen then shows.
     */
    private fun lookUp(vararg words: String) = runBlocking { words.forEach { ApiConfig.wordApiService.getWordDetail("Token $token", it) } }

    @Test
    fun wordsFavouriteFilterAndDetailWithReferencesGroupedByVideo() {
        val store = StubBackend.server.store
        // Both videos are saved so that the references of "a" can point at them. The saved coffee
        // id is what a reference click must report.
        user.saveVideo(store, Catalog.find("dQw4w9WgXcQ")!!)
        val coffee = user.saveVideo(store, Catalog.find("M7lc1UVf-VE")!!)
        lookUp("a", "coffee")
        var clicked: Pair<VideoInfo, Double>? = null
        compose.setContent {
            WordListScreen(UserPreferencesRepository(context), onBack = {}, onVideoClick = { v, t -> clicked = v to t })
        }
        compose.waitUntil(10_000) { shown("a") && shown("coffee") }

        // Index 1 is the second 收藏 (favourite) icon. The later steps show it is the row of "a",
        // since the favourites filter keeps "a" and drops "coffee". The icon turns into 取消收藏
        // (unfavourite) once the change is done.
        compose.onAllNodesWithContentDescription("收藏")[1].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isNotEmpty() }
        // Here 收藏 is matched as text, which is the favourites filter chip, not the icons' content
        // description.
        compose.onNodeWithText("收藏").performClick()
        compose.waitUntil(10_000) { !shown("coffee") }

        compose.onNodeWithText("a").performClick()
        // Opening "a" loads its references grouped under each video title, so waiting for the
        // coffee title means they have arrived.
        compose.waitUntil(10_000) { shown(coffee.video.title) }
        compose.onNodeWithText("How to learn a language from videos").assertExists()
        compose.onNodeWithText("4").assertExists()
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithContentDescription("发音").assertExists()
        // In reference texts, 【】 marks the word. The item may lie below the visible part of the
        // sheet, so it is scrolled to before the click. The click must report the saved coffee
        // video and the line start, 8.0 seconds.
        compose.onNodeWithText("Yes please, and 【a】 little sugar.").performScrollTo().performClick()
        assertEquals(coffee.id to 8.0, clicked!!.first.id to clicked!!.second)

        // Unfavouriting from the detail must turn the icon back to 收藏.
        compose.onNodeWithContentDescription("取消收藏").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("收藏").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun wordSheetFetchesDejaDefinitionPlaysPronunciationAndJumpsToReference() {
        var played: DataSource? = null
        // Records the data source the player is given and describes it as 100 ms of media with no
        // preparation delay, so playback starts without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { played = it; ShadowMediaPlayer.MediaInfo(100, 0) }
        val viewModel = WordDetailViewModel(ApplicationProvider.getApplicationContext())
        // A reference built in the test. It is only handed back on click, so it need not match
        // server data.
        val reference = WordReference(7, "Watch 【a】 short video every day.", "How to learn", "", "youtube", "", startTime = 4.0)
        var jumped: WordReference? = null
        compose.setContent {
            WordDetailSheet(
                word = "short", translation = "短的", phoneticSymbol = "/ʃɔːt/", ukPhonetic = null, usPhonetic = null,
                hasAudio = true, isFavorite = false, contextSentence = "Watch a short video every day.",
                recentSentences = listOf(reference), viewModel = viewModel, onDismiss = {},
                onPlayPronunciation = { viewModel.playPronunciation("short") }, onJumpToVideo = { jumped = it }
            )
        }
        // Deja 释义 (Deja definition) asks the server for the word's meaning within contextSentence.
        // The awaited text holds both the word and that sentence.
        compose.onNodeWithText("Deja 释义").performClick()
        compose.waitUntil(10_000) { shown("「short」在“Watch a short video every day.”中的释义（替代服务，未调用语言模型）") }

        compose.onNodeWithContentDescription("发音").performClick()
        awaitMain { played != null }
        // The expected URL puts the word in the path and the token in the query, and the doubled
        // api in the path is part of the expected form. The player must be given exactly this
        // source.
        val url = "${StubBackend.server.baseUrl}/api/api/web/word-pronunciation/short/?token=$token"
        assertEquals(DataSource.toDataSource(url), played)
        // Opening the same URL on the stub server must give an audio content type, so the URL the
        // player gets really serves audio.
        assertTrue(java.net.URL(url).openConnection().contentType.startsWith("audio/"))

        // Clicking the highlighted text must pass the same WordReference to onJumpToVideo.
        compose.onNodeWithText(reference.highlightedContext).performClick()
        assertEquals(reference, jumped)
    }
}
