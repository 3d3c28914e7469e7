/*
 * Drives MainRoute inside a NavHost whose Welcome and Settings destinations are plain text labels,
 * so each navigation away from the main screen shows up as one readable word. setUp signs a new
 * user in on StubBackend and clears the QuotaManager singleton, so no plan state carries over from
 * an earlier test. showMain builds the AuthViewModel on the same UserPreferencesRepository that
 * MainRoute reads. Logging out through the UI can then be checked against that repository's stored
 * token and against the backend user's token list.
 */
package com.galridor.android.navigation

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galridor.android.data.repository.AuthRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.resetSingleton
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.stubs.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainRouteTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var user: User
    /**
     * Lazy because rule.activity exists only once the rule has started the activity; a plain
     * initialiser would run before that.
     */
    private val repository by lazy { UserPreferencesRepository(rule.activity) }

    @Before
    fun setUp() {
        user = StubBackend.signIn(rule.activity)
        // Nulls the private instance field, so the next QuotaManager.getInstance builds a new
        // manager that fetches quota for this test's user.
        resetSingleton(QuotaManager::class.java)
    }

    /**
     * Polls the semantics tree for up to 30 s, so text that appears only after a backend answer is
     * waited for rather than failing at once.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun showMain() = rule.setContent {
        val navController = rememberNavController()
        val authViewModel = AuthViewModel(AuthRepository(repository), repository)
        NavHost(navController, startDestination = Screen.Main.route) {
            composable(Screen.Main.route) { MainRoute(authViewModel, repository, navController) }
            composable(Screen.Welcome.route) { Text("welcome") }
            composable(Screen.Settings.route) { Text("settings") }
        }
    }

    @Test
    fun aFreePlanLeavesDejaLockedAndLogoutReturnsToWelcome() {
        showMain()
        rule.onNodeWithText("语料").performClick()
        waitForText("查看所有学过的单词")
        rule.onNodeWithContentDescription("Deja").performClick()
        // For the free user, tapping Deja leaves the 语料 screen in place: its label is still there
        // after the click.
        rule.onNodeWithText("查看所有学过的单词").assertExists()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("Settings").performClick()
        waitForText("settings")
        // OnBackPressedDispatcher is driven on the UI thread; the back press pops the settings
        // label and returns to Main.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("退出登录").performClick()
        waitForText("welcome")
        // The stored token is cleared asynchronously, so the test polls until getAccessToken
        // returns null. Only then does it check that the backend dropped the user's tokens.
        rule.waitUntil(30_000) { runBlocking { repository.getAccessToken() } == null }
        assertTrue(user.tokens.isEmpty())
    }

    @Test
    fun aLifetimePlanOpensDejaAndAboutOpensFromMe() {
        // The plan is set on the backend's user object before showMain, so the first quota fetch
        // already sees lifetime_premium.
        user.subscriptionType = "lifetime_premium"
        showMain()
        // The Deja tap is made only once QuotaManager holds quota info, so it is judged against
        // the fetched plan.
        rule.waitUntil(30_000) { QuotaManager.getInstance { null }.quotaInfo.value != null }
        rule.onNodeWithContentDescription("Deja").performClick()
        waitForText("选择要复习的卡片类型")
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("About").performClick()
        waitForText("关于")
    }
}
