/*
 * Tests the settings route inside a NavHost with plain text pages for home and podcast storage,
 * navigated to Settings on start. Each change is checked through restarted(), which drops the
 * SettingsManager singleton and builds a new one from the context, so only persisted values count.
 * setUp resets it too, so the screen does not reuse an instance created by another test. The
 * YouTube login WebView is outside Compose semantics and is found by walking the window root views
 * by reflection.
 */
package com.galridor.android.ui.settings

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.galridor.android.data.manager.CurrentSubtitleDisplayOption
import com.galridor.android.data.manager.ListeningModeHideOption
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.navigation.Screen
import com.galridor.android.navigation.SettingsRoute
import com.galridor.android.testing.resetSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Tall enough for every row and sheet item to be composed without scrolling.
@Config(qualifiers = "w411dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        resetSingleton(SettingsManager::class.java)
        composeRule.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "home") {
                composable("home") { Text("home") }
                composable(Screen.Settings.route) { SettingsRoute(navController) }
                composable(Screen.PodcastStorage.route) { Text("storage page") }
            }
            // Navigating after composition puts Settings on top of home, which the close button
            // then returns to.
            LaunchedEffect(Unit) { navController.navigate(Screen.Settings.route) }
        }
        // Completes the navigation before tests look for rows.
        composeRule.waitForIdle()
    }

    /** The settings as a freshly started app reads them back. */
    private fun restarted(): SettingsManager {
        // Dropping the cached instance makes getInstance build a new manager.
        resetSingleton(SettingsManager::class.java)
        return SettingsManager.getInstance(context)
    }

    /**
     * Fails unless exactly one node shows the text.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()

    @Test
    fun pickerSheetsWriteTheirOptionAndTheRowsFollow() {
        click("当前字幕")
        click("只显示英文")
        // The row now shows the chosen option.
        composeRule.onNodeWithText("只显示英文").assertExists()

        click("字体大小")
        // The font slider is the only node with a SetProgress action; setting 20 updates the
        // sample text live.
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        composeRule.onNodeWithText("示例字幕 Sample subtitle").assertExists()
        // Closes the sheet, after which the row shows the new size.
        pressBack()
        composeRule.onNodeWithText("20").assertExists()

        click("听力模式")
        click("只隐藏中文")

        click("语法分析")
        // Each tap toggles an area; the restarted values show structures on and phrases and points
        // off.
        click("句型")
        click("短语")
        pressBack()
        composeRule.onNodeWithText("默认展开区域：句型").assertExists()

        with(restarted()) {
            assertEquals(CurrentSubtitleDisplayOption.SHOW_ENGLISH_ONLY, currentSubtitleDisplayOption.value)
            assertEquals(20f, subtitleFontSize.value)
            assertEquals(ListeningModeHideOption.HIDE_CHINESE_ONLY, listeningModeHideOption.value)
            assertTrue(grammarStructuresExpanded.value)
            assertFalse(grammarPhrasesExpanded.value)
            assertFalse(grammarPointsExpanded.value)
        }
    }

    @Test
    fun switchRowsToggleTheirOption() {
        // Each switch flips once: word highlight and rolling translation end false, rolling
        // phrases true.
        click("单词高亮")
        click("Deja翻译")
        click("Deja短语")
        with(restarted()) {
            assertFalse(showWordHighlight.value)
            assertFalse(enableRollingTranslation.value)
            assertTrue(enableRollingPhrases.value)
        }
    }

    @Test
    fun phraseHighlightSheetEditsTheFilters() {
        // Turns highlighting off and removes A1 and the idiom type. What remains is five
        // difficulties and three types.
        click("短语高亮")
        click("显示短语高亮")
        click("A1")
        click("习语")
        with(restarted()) {
            assertFalse(showPhraseHighlight.value)
            assertEquals(setOf("A2", "B1", "B2", "C1", "C2"), phraseFilterDifficulties.value)
            assertEquals(setOf("phrasal_verb", "collocation", "prepositional_phrase"), phraseFilterTypes.value)
        }
        // Clear empties the type filter, and select all fills the difficulties with all six
        // levels.
        click("清除")
        assertEquals(emptySet<String>(), restarted().phraseFilterTypes.value)
        click("全选")
        assertEquals(6, restarted().phraseFilterDifficulties.value.size)
    }

    @Test
    fun modelAndStorageRowsOpenTheirPagesAndBackLeavesSettings() {
        click("转录模型")
        composeRule.onNodeWithText("本地转录模型").assertExists()
        // The model page's back arrow returns to settings.
        composeRule.onNodeWithContentDescription("返回").performClick()
        composeRule.onNodeWithText("本地转录模型").assertDoesNotExist()

        click("播客存储")
        composeRule.onNodeWithText("storage page").assertExists()
        // Back returns from the storage page; close then leaves settings for home.
        pressBack()
        composeRule.onNodeWithContentDescription("关闭").performClick()
        composeRule.onNodeWithText("home").assertExists()
    }

    @Test
    fun youTubeLoginOpensGoogleSignInInAWebViewWhoseCookiesStay() {
        click("YouTube登录")
        composeRule.onNodeWithText("登录YouTube").assertExists()
        // The login page's WebView is a classic view, so it is searched for in every window's root
        // view.
        val webView = rootViews().firstNotNullOf { findWebView(it) }
        assertEquals("https://accounts.google.com/ServiceLogin?service=youtube", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        val cookies = CookieManager.getInstance()
        assertTrue(cookies.acceptCookie())

        // The page would leave its session cookie in the shared store, where the player reads it.
        cookies.setCookie("https://www.youtube.com", "SID=signed-in")
        pressBack()
        composeRule.onNodeWithText("登录YouTube").assertDoesNotExist()
        // The cookie is still in the shared store after the login page closes.
        assertTrue(cookies.getCookie("https://www.youtube.com").contains("SID=signed-in"))
    }

    /**
     * Reads WindowManagerGlobal's hidden mViews list by reflection to get every attached root
     * view, dialogs included. It depends on that field's name and its List type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>)
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree has none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
