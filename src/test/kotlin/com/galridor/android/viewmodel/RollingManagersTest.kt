/*
 * Tests the rolling subtitle translation and phrase-extraction managers on one long catalog video.
 * It checks which ten-line windows are loaded after each request, that a request early in a window
 * does not preload the next one, and that no window is fetched twice.
 */
package com.galridor.android.viewmodel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.stubs.Catalog
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Windows of ten lines, the next one asked for once playback reaches the fifth line of a window. */
@RunWith(RobolectricTestRunner::class)
class RollingManagersTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The tests read windows up to 20-29 and compare results with this video's own lines.
     */
    private val video = Catalog.find("BV1St411Long")!!

    @Before
    fun setUp() {
        StubBackend.signIn(context)
    }

    /**
     * Sleeps and idles the main looper ten times, about 300 ms, so that a preload which must not
     * happen has time to show before a negative check. Conditions that should become true are
     * waited for with awaitMain instead.
     */
    private fun settle() {
        repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun translationsLoadByWindowAndPreloadTheNextFromItsFifthLine() {
        var loads = 0
        // The last argument runs once per load. Three loads at the end mean windows 0-9, 10-19 and
        // 20-29 were each fetched exactly once.
        val manager = RollingTranslationManager(ApiConfig.subtitleApiService, video.videoId, UserPreferencesRepository(context), MainScope()) { loads++ }
        manager.ensureTranslation(3)
        awaitMain { manager.isTranslationLoaded(9) }
        manager.ensureTranslation(4)
        settle()
        assertFalse(manager.isTranslationLoaded(10))

        manager.ensureTranslation(15)
        awaitMain { manager.isTranslationLoaded(19) && manager.isTranslationLoaded(23) }
        settle()
        // The translation returned ends with the source line's text.
        assertTrue(manager.getTranslation(15)!!.endsWith(video.lines[15].text))
        assertEquals(3, loads)

        // clear drops every loaded window.
        manager.clear()
        assertFalse(manager.isTranslationLoaded(3))
    }

    @Test
    fun phrasesLoadByWindowAndPreloadTheNextFromItsFifthLine() {
        val manager = RollingPhraseExtractionManager(ApiConfig.subtitleApiService, video.videoId, UserPreferencesRepository(context), MainScope())
        manager.ensurePhrases(2)
        awaitMain { manager.isPhrasesLoaded(9) }
        settle()
        assertFalse(manager.isPhrasesLoaded(10))

        manager.ensurePhrases(7)
        awaitMain { manager.isPhrasesLoaded(19) }
        val giveUp = manager.getPhrases(15)!!.single { it.phraseType == "phrasal_verb" }
        assertEquals("give up", giveUp.phraseText)
        assertTrue(video.lines[15].text.contains(giveUp.originalPhrase))
        assertFalse(manager.isPhrasesLoaded(20))
    }
}
