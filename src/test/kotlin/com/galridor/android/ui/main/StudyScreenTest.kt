/*
 * Walks the study screen. Each of three module cards opens its list and comes back through the
 * back button. The 音视频 list plays a saved video while reporting fullscreen through the callback. A
 * learned word's podcast occurrence opens and plays the episode. Saved videos, collected subtitles
 * and the word are seeded on StubBackend before setContent, so the screen's first load sees them.
 */
package com.galridor.android.ui.main

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.Catalog
import com.galridor.stubs.collectedSubtitles
import com.galridor.stubs.saveVideo
import com.galridor.stubs.word
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class StudyScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun eachModuleOpensItsListAndAVideoPlaysFullScreen() {
        val user = StubBackend.signIn(rule.activity)
        user.saveVideo(StubBackend.server.store, Catalog.find("dQw4w9WgXcQ")!!)
        // Holds the last value passed to the fullscreen callback. null means the callback was
        // never called.
        var fullscreen: Boolean? = null
        rule.setContent { StudyScreen(UserPreferencesRepository(rule.activity)) { fullscreen = it } }

        // Each pair is a card label and the title its list page shows.
        for ((card, title) in listOf("查看所有学过的单词" to "单词", "查看收藏的短语" to "短语", "查看收藏的句子" to "句子")) {
            rule.onNodeWithText(card).performClick()
            waitForText(title)
            rule.onNodeWithContentDescription("返回").performClick()
            // Waiting for the card again confirms that the back tap returned to the study screen
            // before the next iteration.
            waitForText(card)
        }

        rule.onNodeWithText("音视频").performClick()
        waitForText("How to learn a language from videos")
        rule.onNodeWithText("How to learn a language from videos").performClick()
        waitForText("patience.")
        // Opening the video must switch to fullscreen, and the system back press below must switch
        // it off.
        assertEquals(true, fullscreen)
        // onBackPressed is dispatched on the UI thread.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("How to learn a language from videos")
        assertEquals(false, fullscreen)
    }

    @Test
    fun aWordsPodcastOccurrencePlaysTheEpisodeWithItsLines() {
        val user = StubBackend.signIn(rule.activity)
        // Marked before saveVideo so that the episode already has collected subtitles when the
        // word's occurrences are loaded.
        StubBackend.server.collectedSubtitles()["ep-0001-standin"] = "deja"
        user.saveVideo(StubBackend.server.store, Catalog.find("ep-0001-standin")!!)
        user.word(StubBackend.server.store, "talk")
        rule.setContent { StudyScreen(UserPreferencesRepository(rule.activity)) }

        rule.onNodeWithText("查看所有学过的单词").performClick()
        waitForText("talk")
        rule.onNodeWithText("talk").performClick()
        // Each match of the word is wrapped in 【】, here twice in the same line.
        waitForText("Today we 【talk】 about small 【talk】.")
        // performScrollTo brings the occurrence into view first, because it may be composed below
        // the visible area.
        rule.onNodeWithText("Today we 【talk】 about small 【talk】.").performScrollTo().performClick()
        waitForText("show.")
    }
}
