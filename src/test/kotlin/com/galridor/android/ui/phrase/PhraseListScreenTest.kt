/*
 * Covers the phrase list, the phrase detail screen and the video phrase sheet against StubBackend.
 * The phrase API is called directly both to seed phrases and to check server state after UI
 * actions. setUp signs in, builds the Token-prefixed header from the stored auth token and clears
 * CacheManager, because one test shows that a PhraseViewModel serves cached phrases until
 * refreshPhrases is called. keep() saves a phrase found in a given subtitle line of a catalog
 * video. userPhrases() lists what the server holds, which the tests compare with what the screen
 * shows.
 */
package com.galridor.android.ui.phrase

import android.content.Context
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.AddCustomPhraseRequest
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.model.PhraseVideoInfo
import com.galridor.android.data.repository.PhraseRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.android.ui.video.subtitle.PhraseDetailSheet
import com.galridor.android.utils.CacheManager
import com.galridor.stubs.Catalog
import com.galridor.stubs.lineId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhraseListScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The full header value, the token prefixed with "Token ", reused by every direct API call.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        StubBackend.signIn(context)
        token = "Token " + UserPreferencesRepository(context).getAuthToken()
        // Clears the shared cache so that phrases cached by one test do not appear in the next.
        runBlocking { CacheManager.getInstance().clear() }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun described(text: String) = compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()

    /** Keeps a phrase found in a line of a catalog video, as the video page does. */
    private fun keep(phrase: String, videoId: String, line: Int): VideoPhrase = runBlocking {
        val video = Catalog.find(videoId)!!
        // Sends the phrase with the line's text and its lineId. Each !! fails the test at once if
        // the response has no body or no phrase.
        ApiConfig.phraseApiService.addCustomPhrase(token, AddCustomPhraseRequest(phrase, video.lines[line].text, video.lineId(line), 0)).body()!!.phrase!!
    }

    /**
     * Returns the phrases list from the response body, with the false flag passed through as is.
     */
    private fun userPhrases() = runBlocking { ApiConfig.phraseApiService.getUserPhrases(token, false).body()!!.phrases }

    @Test
    fun favouritesFirstThenAllFavouriteAndDeleteOnlyAfterConfirm() {
        val sugar = keep("a little sugar", "M7lc1UVf-VE", 2)
        keep("would you like", "M7lc1UVf-VE", 1)
        // Only sugar is a favourite, so the default view shows it and hides the other phrase.
        runBlocking { ApiConfig.phraseApiService.togglePhraseExtractionFavorite(token, sugar.id) }
        compose.setContent { PhraseListScreen(UserPreferencesRepository(context), onBack = {}, onVideoClick = { _, _ -> }) }
        compose.waitUntil(10_000) { shown("a little sugar") }
        compose.onNodeWithText("would you like").assertDoesNotExist()

        compose.onNodeWithText("全部").performClick()
        compose.waitUntil(10_000) { shown("would you like") }
        // Only the phrase not yet favoured has a 收藏 button. After the tap, both rows must show
        // 取消收藏.
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().size == 2 }

        // Swiping left asks for confirmation. Cancelling must keep both the row and the server
        // record.
        compose.onNodeWithText("would you like").performTouchInput { swipeLeft() }
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("would you like").assertExists()
        assertEquals(2, userPhrases().size)

        compose.onNodeWithText("would you like").performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        // Confirming removes the phrase from the list and from the server, leaving only sugar.
        compose.waitUntil(10_000) { !shown("would you like") }
        assertEquals(listOf("a little sugar"), userPhrases().map { it.text })
    }

    @Test
    fun cachedPhrasesComeFirstUntilRefresh() {
        val sugar = keep("a little sugar", "M7lc1UVf-VE", 2)
        val repository = PhraseRepository(UserPreferencesRepository(context))
        // The first model loads while no phrase is a favourite, and that result fills the
        // repository's cache.
        val first = PhraseViewModel(repository)
        awaitMain { !first.isLoading.value }
        // The server now has a favourite, but the cache was filled before this change.
        runBlocking { ApiConfig.phraseApiService.togglePhraseExtractionFavorite(token, sugar.id) }

        val second = PhraseViewModel(repository)
        awaitMain { !second.isLoading.value }
        // The second model on the same repository still shows the earlier empty result, because it
        // comes from the cache. Only refreshPhrases below brings the favourite in.
        assertEquals(emptyList<Any>(), second.phrases.value)
        second.refreshPhrases()
        awaitMain { second.phrases.value.isNotEmpty() }
    }

    @Test
    fun phraseDetailShowsInfoStatsAndOccurrencesByVideo() {
        keep("a little sugar", "M7lc1UVf-VE", 2)
        // The same text kept from two videos becomes one user phrase, which single() enforces.
        keep("a little sugar", "dQw4w9WgXcQ", 1)
        val phrase = userPhrases().single()
        var clicked: Pair<PhraseVideoInfo, Double>? = null
        compose.setContent {
            PhraseDetailScreen(phrase, UserPreferencesRepository(context), onBack = {}, onVideoClick = { v, t -> clicked = v to t })
        }
        // The occurrence count of 2 shows once the detail has loaded.
        compose.waitUntil(10_000) { shown("2") }
        compose.onNodeWithText("「a little sugar」的中文释义（替代服务）").assertExists()
        compose.onNodeWithText("中级").assertExists()
        compose.onNodeWithText("搭配").assertExists()
        // Each scroll moves the scrollable container until the target node is composed, since the
        // lower sections may lie off screen.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("2次"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("How to learn a language from videos"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ordering coffee in English"))

        compose.onNodeWithText("Yes please, and a little sugar.").performScrollTo().performClick()
        // Tapping the line hands on its video and its start time, 8.0 seconds here.
        assertEquals("Ordering coffee in English" to 8.0, clicked!!.first.title to clicked!!.second)

        compose.onNodeWithContentDescription("收藏").performClick()
        // Polls the server until the single phrase is marked as a favourite.
        compose.waitUntil(10_000) { userPhrases().single().isFavorite }
    }

    @Test
    fun videoPhraseSheetShowsAndTogglesTheFavourite() {
        val phrase = keep("would you like", "M7lc1UVf-VE", 1)
        compose.setContent { PhraseDetailSheet(phrase, UserPreferencesRepository(context), onDismiss = {}) }
        compose.waitUntil(10_000) { described("未收藏") }
        // Taps again while 未收藏 still shows, so a tap that missed the button is repeated; the
        // sheet ignores taps while its request is on the way.
        compose.waitUntil(10_000) {
            if (described("未收藏")) compose.onNodeWithContentDescription("未收藏").performClick()
            described("已收藏")
        }
        // Checks that the tap reached the server and not just the sheet's icon.
        assertEquals(true, userPhrases().single().isFavorite)
    }
}
