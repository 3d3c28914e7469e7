/*
 * Drives the saved-videos list screen under Robolectric against the stub backend. The first test
 * filters by platform and by a typed search, opens a video, then deletes one with the
 * swipe-and-confirm gesture and checks the server's saved list afterwards. The second shows what
 * happens when a second view model uses the same repository: it first shows the cached list, and
 * it drops a video removed on the server only after pull-to-refresh.
 */
package com.galridor.android.ui.video

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.data.repository.VideoRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.android.utils.CacheManager
import com.galridor.stubs.Catalog
import com.galridor.stubs.User
import com.galridor.stubs.saveVideo
import com.galridor.stubs.savedVideos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoListScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var user: User

    @Before
    fun setUp() {
        // Each test starts signed in and with an empty CacheManager, so a list cached by an
        // earlier test cannot show before the server answers.
        user = StubBackend.signIn(context)
        runBlocking { CacheManager.getInstance().clear() }
    }

    /**
     * Adds a catalog video to this user's saved list in the stub server's store and returns the
     * saved record, whose id and video title the tests use. The !! fails the test at once on an id
     * that is not in the catalog.
     */
    private fun save(videoId: String) = user.saveVideo(StubBackend.server.store, Catalog.find(videoId)!!)
    /**
     * A presence check that does not throw, so waitUntil can poll it until it turns true or false;
     * it counts matching nodes instead of asserting.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun savedVideosFilterByPlatformAndTitleOpenAndDeleteAfterConfirm() {
        val learn = save("dQw4w9WgXcQ").video.title
        val coffee = save("M7lc1UVf-VE")
        val travel = save("BV1xx411c7mD").video.title
        var opened: VideoItem? = null
        compose.setContent { VideoListScreen(UserPreferencesRepository(context), onBack = {}, onVideoClick = { opened = it }) }
        // The list loads asynchronously, so waiting for one title lets the first fetch render
        // before any filter is clicked.
        compose.waitUntil(10_000) { shown(travel) }

        // Choosing the Bilibili platform chip must hide the learn video. 全部 (all) then clears the
        // platform filter before the search.
        compose.onNodeWithText("Bilibili").performClick()
        compose.onNodeWithText(learn).assertDoesNotExist()
        compose.onNodeWithText("全部").performClick()
        compose.onNodeWithContentDescription("搜索").performClick()
        // The query is upper case, so the search must match titles regardless of case for the
        // coffee row to stay while the other two vanish.
        compose.onNode(hasSetTextAction()).performTextInput("COFFEE")
        compose.onNodeWithText(learn).assertDoesNotExist()
        compose.onNodeWithText(travel).assertDoesNotExist()

        compose.onNodeWithText(coffee.video.title).performClick()
        compose.waitUntil { opened != null }
        // The clicked row hands onVideoClick its catalog id as platformVideoId and its platform
        // name in lower case.
        assertEquals("M7lc1UVf-VE" to "youtube", opened!!.platformVideoId to opened!!.platform)

        // A left swipe only reveals 删除 (delete), and the row goes once that is pressed. The last
        // check reads the user's saved list on the stub server, so the deletion must reach the
        // backend, not only the UI.
        compose.onNodeWithText(coffee.video.title).performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(10_000) { !shown(coffee.video.title) }
        assertEquals(false, coffee.id in user.savedVideos())
    }

    @Test
    fun cachedListComesFirstUntilPullToRefresh() {
        save("dQw4w9WgXcQ")
        val gone = save("9bZkp7q19f0")
        // Both view models share one repository, so the second can start from what the first left
        // in the cache.
        val repository = VideoRepository(UserPreferencesRepository(context))
        val first = VideoViewModel(repository)
        // The first view model fetches both videos, which fills the cache. The second video is
        // then removed on the server only.
        awaitMain { first.videos.value.size == 2 }
        user.savedVideos().remove(gone.id)

        val second = VideoViewModel(repository)
        compose.setContent { VideoListScreen(UserPreferencesRepository(context), onBack = {}, onVideoClick = {}, viewModel = second) }
        // When loading has ended, the removed video is still listed, because the screen shows the
        // cached list rather than the server's.
        compose.waitUntil { !second.isLoading.value }
        compose.onNodeWithText(gone.video.title).assertExists()

        // Pull-to-refresh is an 800-pixel downward drag from the node's top over 600 ms. Only this
        // refresh asks the server again and drops the removed video.
        compose.onNodeWithText(gone.video.title).performTouchInput { swipeDown(startY = top, endY = top + 800f, durationMillis = 600) }
        compose.waitUntil(10_000) { !shown(gone.video.title) }
    }
}
