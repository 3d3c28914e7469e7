/*
 * Renders AnkiStatsRoute and AnkiSettingsRoute in a NavHost that starts at whichever route is
 * passed to show. Tests set backend state through ApiConfig.ankiApiService, called with the
 * AnkiUser's token, and then read the screens. Or they change a setting in the UI and read it back
 * from the backend. The last test composes CardDisplaySection, then swaps to a phrase card in the
 * same composition, so a switch flipped in the section must already affect how the card is drawn.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AnkiReviewRequest
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.navigation.AnkiSettingsRoute
import com.galridor.android.navigation.AnkiStatsRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnkiStatsSettingsTest : AnkiComposeTest() {
    private fun show(route: String) {
        val prefs = UserPreferencesRepository(context)
        composeRule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = route) {
                composable("anki_stats") { AnkiStatsRoute(prefs, nav) }
                // Starting at the raw pattern supplies no value, so the default "phrase" fills
                // card_type and the title reads "学习配额 · 短语".
                composable("anki_settings/{card_type}", listOf(navArgument("card_type") { type = NavType.StringType; defaultValue = "phrase" })) {
                    AnkiSettingsRoute(prefs, nav)
                }
            }
        }
    }

    @Test
    fun statisticsShowTodaysWorkPerformanceAndTheCardTypeSplit() {
        val user = AnkiUser(context, "patience", "a little sugar")
        // Rates the first card, patience, with 4 through the API before the screen loads, so the
        // stats include that review.
        user.call { ApiConfig.ankiApiService.submitReview(user.token, AnkiReviewRequest(user.cards[0].id, 4, null)) }
        show("anki_stats")
        // One card reviewed of the day's two.
        waitForText("今日完成 50%")
        composeRule.onNodeWithText("学习统计").assertExists()
        // With a single review rated 4, the screen shows 100.0%.
        composeRule.onNodeWithText("100.0%").assertExists()
        // The split is the list's last section, below the screen: scroll to it as a user would.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("卡片类型分布"))
        // Two types show "1 张", one for each added text's type, and a third type shows "0 张".
        assertEquals(2, composeRule.onAllNodesWithText("1 张").fetchSemanticsNodes().size)
        composeRule.onNodeWithText("0 张").assertExists()
    }

    @Test
    fun perTypeStudyLimitsAreSavedWithTheSettingsCall() {
        val user = AnkiUser(context)
        show("anki_settings/{card_type}")
        waitForText("学习配额 · 短语")
        // Sliders are found by their SetProgress action; index 0 is the first slider on the phrase
        // settings screen.
        val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        // Sets that slider to 8, which the screen echoes as "8 张".
        composeRule.onAllNodes(slider)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        composeRule.onNodeWithText("8 张").assertExists()
        composeRule.onNodeWithContentDescription("保存").performClick()
        // The 已保存 description appears only after the save call has completed.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasContentDescription("已保存")).fetchSemanticsNodes().isNotEmpty()
        }
        // Polls the backend until the phrase limit reads 8.
        composeRule.waitUntil(10_000) {
            user.call { ApiConfig.ankiApiService.getSettings(user.token) }.body()!!.phraseNewCardsPerDay == 8
        }
        // The word limit stays at 10, so saving changed only the phrase type's limit.
        assertEquals(10, user.call { ApiConfig.ankiApiService.getSettings(user.token) }.body()!!.wordNewCardsPerDay)
    }

    @Test
    fun meaningSwitchHidesThePhraseMeaningOnTheCardFront() {
        val card = AnkiUser(context, "a little sugar").cards[0]
        composeRule.setContent {
            // Switching this flag swaps the settings section for the card in the same composition,
            // without recreating it.
            var showCard by remember { mutableStateOf(false) }
            if (showCard) {
                AnkiPhraseCardView(card, showBack = false, onFlip = {})
            } else {
                Column {
                    CardDisplaySection()
                    Button(onClick = { showCard = true }) { Text("看卡片") }
                }
            }
        }
        // onNode requires exactly one toggleable node; clicking it turns the meaning switch off.
        composeRule.onNode(isToggleable()).performClick()
        composeRule.onNodeWithText("看卡片").performClick()
        composeRule.onNodeWithText("点击翻转查看答案").assertExists()
        // With the switch off, neither the 释义 label nor the card's meaning appears on the front.
        composeRule.onNodeWithText("释义").assertDoesNotExist()
        composeRule.onNodeWithText("「a little sugar」的意思").assertDoesNotExist()
    }
}
