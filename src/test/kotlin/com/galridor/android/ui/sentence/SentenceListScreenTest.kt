/*
 * Tests the saved-sentences list and the helpers that read video links and timestamps. Sentences
 * are saved through SentenceRepository to the stub backend, each tied to a catalog line by lineId.
 * The cache is cleared first so the screen fetches them fresh. Tapping a sentence reports video
 * id, title, platform and start time through the navigation callback, and deleting needs a swipe
 * and a confirm.
 */
package com.galridor.android.ui.sentence

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.repository.SentenceRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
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
class SentenceListScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubBackend.signIn(context)
        // The CacheManager singleton could otherwise serve sentences cached by an earlier test.
        runBlocking { CacheManager.getInstance().clear() }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun savedSentencesOpenTheVideoAtTheirTimeAndDeleteAfterConfirm() {
        val repository = SentenceRepository(UserPreferencesRepository(context))
        val learn = Catalog.find("dQw4w9WgXcQ")!!
        val travel = Catalog.find("BV1xx411c7mD")!!
        val podcast = Catalog.find("ep-0001-standin")!!
        runBlocking {
            repository.addSentence(podcast.lines[1].text, "今天聊闲聊。", podcast.lineId(1))
            repository.addSentence(learn.lines[2].text, "大声重复每个句子。", learn.lineId(2))
            repository.addSentence(travel.lines[1].text, "离这里两个街区。", travel.lineId(1))
        }
        // Each navigation call is recorded as [id, title, platform, seconds].
        val opened = mutableListOf<List<Any>>()
        compose.setContent {
            SentenceListScreen(UserPreferencesRepository(context), onBack = {}, onNavigateToVideoDetail = { id, title, platform, t -> opened += listOf(id, title, platform, t) })
        }
        compose.waitUntil(10_000) { shown(learn.lines[2].text) && shown(travel.lines[1].text) }

        compose.onNodeWithText(learn.lines[2].text).performClick()
        compose.onNodeWithText(travel.lines[1].text).performClick()
        // The podcast sentence opens no video, so opened holds two entries; 8.0 and 4.0 are the
        // start times of those catalog lines.
        compose.onNodeWithText(podcast.lines[1].text).performClick()
        assertEquals(listOf(listOf("dQw4w9WgXcQ", learn.title, "youtube", 8.0), listOf("BV1xx411c7mD", travel.title, "bilibili", 4.0)), opened)

        // Swiping left reveals the delete action, which is then confirmed.
        compose.onNodeWithText(travel.lines[1].text).performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(10_000) { !shown(travel.lines[1].text) }
        // The server keeps the remaining sentences in their saved order: learn, then podcast.
        assertEquals(listOf(learn.lines[2].text, podcast.lines[1].text), runBlocking { repository.getUserSentences().getOrThrow().map { it.text } })
    }

    @Test
    fun videoLinksAndTimesAreReadForEachPlatform() {
        // Plain seconds, m:ss and h:mm:ss are accepted: "1:05" is 65 and "1:02:03" is 3600 + 120 +
        // 3 = 3723. Empty and malformed input give 0.
        assertEquals(listOf(12.5, 65.0, 3723.0, 0.0, 0.0), listOf("12.5", "1:05", "1:02:03", "", "1:xx").map(::parseTimestamp))
        // The query string is dropped from the extracted id.
        assertEquals("BV1xx411c7mD" to "bilibili", extractVideoId("https://www.bilibili.com/video/BV1xx411c7mD?p=1") to detectPlatform("https://www.bilibili.com/video/BV1xx411c7mD"))
        assertEquals("dQw4w9WgXcQ" to "youtube", extractVideoId("https://youtu.be/dQw4w9WgXcQ") to detectPlatform("https://youtu.be/dQw4w9WgXcQ"))
        // A direct media URL matches no platform, giving an empty id and platform.
        assertEquals("" to "", extractVideoId("http://127.0.0.1/media/audio/ep.wav") to detectPlatform("http://127.0.0.1/media/audio/ep.wav"))
    }
}
