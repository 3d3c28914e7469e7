/*
 * Caches two episodes from the stub backend through PodcastCacheService, then opens the storage
 * route inside a NavHost whose start destination is a plain home page. Reaching that page shows
 * the storage page was left. The service is a singleton, so isCached and getCacheSize report what
 * the page deleted. The test covers listing, deleting one episode, clearing all and leaving.
 */
package com.galridor.android.ui.settings

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.navigation.PodcastStorageRoute
import com.galridor.android.navigation.Screen
import com.galridor.android.services.PodcastCacheService
import com.galridor.android.testing.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The podcast storage page: list, delete one, clear all, leave. */
@RunWith(RobolectricTestRunner::class)
class PodcastCacheViewTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * True when at least one node shows the text; used as a polling condition.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun storagePageListsCachedEpisodesDeletesOneAndClearsAll() {
        val base = StubBackend.start().baseUrl
        val service = PodcastCacheService.getInstance(context)
        runBlocking {
            // getOrThrow fails the test at once if caching fails.
            service.cacheAudio("$base/media/audio/ep-0001-standin.wav", "ep-0001-standin", "Episode 1", {}).getOrThrow()
            service.cacheAudio("$base/media/audio/ep-0002-standin.wav", "ep-0002-standin", "Episode 2", {}).getOrThrow()
        }
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("主页") }
                composable(Screen.PodcastStorage.route) { PodcastStorageRoute(nav) }
            }
            // Navigating after the graph is built leaves home below storage on the back stack,
            // which the done button then returns to.
            LaunchedEffect(Unit) { nav.navigate(Screen.PodcastStorage.route) }
        }
        rule.waitUntil(10_000) { has("Episode 1") && has("Episode 2") }

        // The rows share one parent, so Episode 1's delete button is the one level with its title.
        val title = rule.onNodeWithText("Episode 1").fetchSemanticsNode().boundsInRoot
        // Several rows have a delete button, so the one whose bounds overlap the title vertically
        // is chosen.
        rule.onNode(hasContentDescription("删除") and SemanticsMatcher("beside Episode 1") {
            it.boundsInRoot.top < title.bottom && it.boundsInRoot.bottom > title.top
        }).performClick()
        // This is the confirm dialog's button.
        rule.onNodeWithText("删除").performClick()
        rule.waitUntil(10_000) { !has("Episode 1") }
        assertEquals(false, service.isCached("ep-0001-standin"))
        assertEquals(true, service.isCached("ep-0002-standin"))

        // Clearing also asks for confirmation.
        rule.onNodeWithText("清空").performClick()
        rule.onNodeWithText("全部删除").performClick()
        rule.waitUntil(10_000) { has("暂无缓存的播客") }
        // The cache holds zero bytes once everything is removed.
        assertEquals(0L, service.getCacheSize())

        rule.onNodeWithText("完成").performClick()
        rule.waitUntil(10_000) { has("主页") }
    }
}
