/*
 * Hosts AnkiEntryScreen and the Anki review, stats and settings routes in one NavHost that starts
 * at a "deja" destination. A VideoDetail destination renders its arguments as a single text line,
 * so a test can read the platform, id and start time from the screen. Each test creates an
 * AnkiUser whose added texts become that user's cards, then taps through the UI. It checks the
 * visible text and the current back stack route and arguments. openReview and flipAndClick hold
 * the repeated steps of opening a tab's review and of flipping a card to press a rating.
 */
package com.galridor.android.ui.anki

import androidx.compose.material3.Text
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.navigation.AnkiReviewRoute
import com.galridor.android.navigation.AnkiSettingsRoute
import com.galridor.android.navigation.AnkiStatsRoute
import com.galridor.android.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Anki destinations as GalriDorNavigation declares them, under a Deja tab start screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnkiReviewScreenTest : AnkiComposeTest() {
    /**
     * Assigned during composition in showDejaTab; route() and the back-stack checks read it only
     * after setContent.
     */
    private lateinit var nav: NavHostController

    private fun showDejaTab() {
        val prefs = UserPreferencesRepository(context)
        composeRule.setContent {
            // rememberNavController can only be called inside composition, so the controller is
            // captured into the field here.
            nav = rememberNavController()
            NavHost(nav, startDestination = "deja") {
                composable("deja") {
                    AnkiEntryScreen(
                        onNavigateToReview = { nav.navigate(Screen.AnkiReview.createRoute(it.apiValue)) },
                        onNavigateToStats = { nav.navigate(Screen.AnkiStats.route) }
                    )
                }
                // cardType is filled by createRoute from the picked type's apiValue; the 短语 tab
                // gives "phrase", as the first test checks.
                composable(Screen.AnkiReview.route, listOf(navArgument("cardType") { type = NavType.StringType })) {
                    AnkiReviewRoute(prefs, nav)
                }
                composable(Screen.AnkiStats.route) { AnkiStatsRoute(prefs, nav) }
                // Declared with the literal pattern, so AnkiSettingsRoute reads card_type from
                // this argument.
                composable("anki_settings/{card_type}", listOf(navArgument("card_type") { type = NavType.StringType })) {
                    AnkiSettingsRoute(prefs, nav)
                }
                composable(
                    Screen.VideoDetail.route,
                    listOf(
                        navArgument("videoId") { type = NavType.StringType },
                        navArgument("videoTitle") { type = NavType.StringType },
                        navArgument("platform") { type = NavType.StringType },
                        navArgument("channelId") { type = NavType.StringType; nullable = true },
                        navArgument("channelName") { type = NavType.StringType; nullable = true },
                        navArgument("startTime") { type = NavType.FloatType; defaultValue = 0f }
                    )
                ) { entry ->
                    val args = entry.arguments!!
                    // For the card in the video test this reads "video youtube/M7lc1UVf-VE at
                    // 8.0"; the float 8f prints as 8.0.
                    Text("video ${args.getString("platform")}/${args.getString("videoId")} at ${args.getFloat("startTime")}")
                }
            }
        }
    }

    /**
     * Null until a destination has been composed.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route

    /** A new user with these texts added to Anki opens the review from the Deja tab. */
    private fun openReview(tab: String, shown: String, vararg texts: String) {
        // With no texts given, the shown text itself is added: openReview("单词", "patience") adds
        // the single card "patience".
        AnkiUser(context, *texts.ifEmpty { arrayOf(shown) })
        showDejaTab()
        composeRule.onNodeWithText(tab).performClick()
        // The card's front appears only after the review has loaded from the backend.
        waitForText(shown)
    }

    private fun flipAndClick(label: String) {
        // The rating buttons exist only on the card's back, so the card is flipped and the label
        // awaited before the tap.
        composeRule.onNodeWithText("点击翻转查看答案").performClick()
        waitForText(label)
        composeRule.onNodeWithText(label).performClick()
    }

    @Test
    fun dejaTabOpensTheReviewOfThePickedTypeAndTheStatistics() {
        AnkiUser(context)
        showDejaTab()
        composeRule.onNodeWithText("短语").performClick()
        composeRule.waitForIdle()
        // Tapping 短语 pushed the review route, with "phrase" as its argument.
        assertEquals(Screen.AnkiReview.route, route())
        assertEquals("phrase", nav.currentBackStackEntry?.arguments?.getString("cardType"))
        // This user added no cards, so the phrase review has nothing due.
        waitForText("今天没有需要复习的短语")

        // Popping on the idle UI thread returns to the deja start screen, where the 统计 button
        // lives.
        composeRule.runOnIdle { nav.popBackStack() }
        composeRule.onNodeWithContentDescription("统计").performClick()
        composeRule.waitForIdle()
        assertEquals(Screen.AnkiStats.route, route())
    }

    @Test
    fun reviewShowsTodaysCardFlipsToItsBackWithThePreviewedIntervals() {
        openReview("单词", "patience")
        // Zero of one card reviewed.
        composeRule.onNodeWithText("0/1").assertExists()
        composeRule.onNodeWithText("点击翻转查看答案").performClick()
        // The back shows a previewed interval for each rating, together with the card's meaning.
        waitForText("6分钟")
        listOf("1分钟", "10分钟", "4天", "「patience」的意思").forEach { composeRule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun ratingCountsProgressUntilTheFinishedViewWhoseButtonGoesBack() {
        openReview("全部", "patience", "patience", "coffee")
        // After the first Easy the counter moves to 1/2 and the second card, coffee, is shown.
        flipAndClick("🎉 Easy")
        waitForText("1/2")
        composeRule.onNodeWithText("coffee").assertExists()
        flipAndClick("🎉 Easy")
        waitForText("今日复习完成")
        composeRule.onNodeWithText("2/2").assertExists()
        // The finished view's button pops the review, leaving deja on top.
        composeRule.onNodeWithText("完成").performClick()
        composeRule.waitForIdle()
        assertEquals("deja", route())
    }

    @Test
    fun cardVideoOpensAtItsTimeAndBackReturnsToTheSameCardSide() {
        // For a phrase card the wait is on the flip prompt; the text is passed explicitly, so the
        // card is "a little sugar".
        openReview("短语", "点击翻转查看答案", "a little sugar")
        composeRule.onNodeWithText("点击翻转查看答案").performClick()
        waitForText("✅ Good")
        // The video row ends the card's back, below the screen: scroll to it as a user would.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ordering coffee in English"))
        composeRule.onNodeWithText("Ordering coffee in English").performClick()
        // The card's video link passes its platform, id and start time to VideoDetail.
        waitForText("video youtube/M7lc1UVf-VE at 8.0")

        // Back must restore the review exactly: the back side still shows, with its Good button,
        // and progress is still 0/1.
        composeRule.runOnIdle { nav.popBackStack() }
        waitForText("Ordering coffee in English")
        composeRule.onNodeWithText("✅ Good").assertExists()
        composeRule.onNodeWithText("0/1").assertExists()
    }
}
