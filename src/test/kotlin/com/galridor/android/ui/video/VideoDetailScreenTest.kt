/*
 * Tests VideoDetailScreen against StubBackend with a freshly signed-in user for each test. Each
 * test opens the screen with a video id and platform and waits for a subtitle word to appear. It
 * then checks the UI and the server records: collected-subtitle sources, saved videos, study
 * sentences and extractions. Player controls are verified through the last script handed to the
 * WebView. The find helper walks the activity's view tree, because the WebView and the selectable
 * text view are Android views inside the composition.
 */
package com.galridor.android.ui.video

import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galridor.android.data.manager.ListeningModeHideOption
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.navigation.Screen
import com.galridor.android.navigation.VideoDetailRoute
import com.galridor.android.ui.video.subtitle.CustomSelectableTextView
import org.robolectric.fakes.RoboMenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.resetSingleton
import com.galridor.stubs.Catalog
import com.galridor.stubs.StudySentence
import com.galridor.stubs.User
import com.galridor.stubs.subtitleTranslations
import com.galridor.stubs.collectedSubtitles
import com.galridor.stubs.savedVideos
import com.galridor.stubs.nowStamp
import com.galridor.stubs.saveVideo
import com.galridor.stubs.study
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The video page against the stand-in. Under Robolectric a WebView runs no page, so each test plays
 * the page's part by calling the bridge object the player registered as "Android".
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class VideoDetailScreenTest {

    /**
     * An Android compose rule supplies a real ComponentActivity. It serves as the Context for
     * sign-in, the repository and SettingsManager, and its window holds the views the helpers
     * search.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var user: User
    private lateinit var repository: UserPreferencesRepository

    @Before
    fun signIn() {
        StubBackend.start()
        // SettingsManager is a singleton, so resetting it keeps changes such as the listening-mode
        // hide option from leaking into other tests.
        resetSingleton(SettingsManager::class.java)
        // signIn returns the server-side User, which the assertions read to see what the screen
        // stored.
        user = StubBackend.signIn(rule.activity)
        repository = UserPreferencesRepository(rule.activity)
    }

    /**
     * The defaults open the YouTube video most tests use, so each test overrides only the argument
     * it exercises.
     */
    private fun open(
        videoId: String = "dQw4w9WgXcQ",
        platform: String = "youtube",
        startTime: Double = 0.0,
        onBack: () -> Unit = {},
        onChannel: (String) -> Unit = {},
        episodeUuid: String? = null
    ) = rule.setContent {
        VideoDetailScreen(
            videoId = videoId, videoTitle = "title", videoPlatform = platform, repository = repository,
            onNavigateBack = onBack, channelId = "UCstandinlearn", channelName = "Learn Daily",
            startTime = startTime, episodeUuid = episodeUuid, onChannelClick = onChannel
        )
    }

    /**
     * With substring set, nodes whose text contains the given value also match. The error-message
     * test relies on this.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForDescription(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Searches depth-first from decorView and returns the first view of the type in child order.
     * It returns null when none exists, as after the selection view closes.
     */
    private fun <T : View> find(type: Class<T>, view: View = rule.activity.window.decorView): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(type, view.getChildAt(it)) }
        else -> null
    }

    private fun webView(): WebView? = find(WebView::class.java)

    /**
     * Reads Robolectric's record of the most recent evaluateJavascript call on the WebView. The
     * value is null before any script has run.
     */
    private val lastScript: String? get() = shadowOf(webView()).lastEvaluatedJavascript

    /** Calls a method of the page bridge, as the page's script does. */
    private fun page(method: String, vararg args: Any) {
        val bridge = shadowOf(webView()).getJavascriptInterface("Android")
        // Calls the first public method with this name through reflection. Its arguments must
        // match the method's parameter types, for example Double values for playback times.
        bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        // Bridge calls change state that the UI reads, so the test waits for recomposition before
        // asserting.
        rule.waitForIdle()
    }

    @Test
    fun youtubeVideoCollectsSubtitlesStartsAtStartTimeAndFollowsTheBridge() {
        open(startTime = 8.0)
        waitForText("patience.")
        // The YouTube player is loaded as inline HTML, and its config must carry the 8.0 start
        // time written as 8.
        assertTrue(shadowOf(webView()).lastLoadDataWithBaseURL.data.contains("'start': 8,"))
        // The server records which source collected each video's subtitles, and this video's
        // record is expected to be "supadata".
        assertEquals("supadata", StubBackend.server.collectedSubtitles()["dQw4w9WgXcQ"])
        // Opening the video also adds it to the user's saved videos.
        assertEquals(1, user.savedVideos().size)

        // A position of 4.5 s out of 212 s falls inside the line "Watch a short video every day."
        page("onProgressUpdate", 4.5, 212.0)
        rule.onNodeWithText("Watch a short video every day.").assertExists()
        // In the gap between two lines the current line stays.
        page("onProgressUpdate", 7.7, 212.0)
        rule.onNodeWithText("Watch a short video every day.").assertExists()

        // Reporting a paused state should switch the toggle to "播放".
        page("onPlaybackStateChanged", false)
        rule.onNodeWithContentDescription("播放").assertExists()
    }

    @Test
    fun bilibiliVideoLoadsByDatabaseIdAndInjectsTheControlScript() {
        // Records bilibili as the subtitle source for this id before the screen opens.
        StubBackend.server.collectedSubtitles()["BV1xx411c7mD"] = "bilibili"
        open(videoId = "BV1xx411c7mD", platform = "bilibili")
        waitForText("station?")
        // Bilibili is played by loading the embed URL directly, not by loading inline HTML.
        assertTrue(shadowOf(webView()).lastLoadedUrl.startsWith("https://player.bilibili.com/player.html?bvid=BV1xx411c7mD"))

        // No page runs under Robolectric, so onPageFinished is called by hand on the UI thread.
        // This is the hook that injects the control script.
        rule.runOnUiThread { shadowOf(webView()).webViewClient.onPageFinished(webView(), "https://player.bilibili.com/") }
        assertTrue(lastScript!!.contains("window.seekTo = function"))
        // For bilibili, progress arrives through onVideoProgress instead of onProgressUpdate.
        page("onVideoProgress", 4.2, 300.0)
        rule.onNodeWithText("It is two blocks from here.").assertExists()
    }

    @Test
    fun transcribedPodcastLoadsThroughCheckVideo() {
        StubBackend.server.collectedSubtitles()["ep-0002-standin"] = "deja"
        // For a podcast the videoId is the audio URL, while episodeUuid is the key under which the
        // transcript is recorded.
        open(videoId = StubBackend.server.baseUrl + "/media/audio/ep-0002-standin.wav", platform = "podcast", episodeUuid = "ep-0002-standin")
        waitForText("weekend?")
    }

    @Test
    fun controlsSeekPlayPauseAndLoopThroughThePageScript() {
        open()
        waitForText("patience.")
        // Tapping a word seeks to the start of its line, 8.0 s here, and that line becomes the
        // current one.
        rule.onNodeWithText("loud.").performClick()
        assertEquals("seekTo(8.0)", lastScript)
        rule.onNodeWithText("Repeat each sentence out loud.").assertExists()

        // The next line starts at 12.0 s, and going back returns to 8.0 s.
        rule.onNodeWithContentDescription("下一句").performClick()
        assertEquals("seekTo(12.0)", lastScript)
        rule.onNodeWithContentDescription("上一句").performClick()
        assertEquals("seekTo(8.0)", lastScript)

        rule.onNodeWithContentDescription("暂停").performClick()
        assertEquals("pauseVideo()", lastScript)
        rule.onNodeWithContentDescription("播放").performClick()
        assertEquals("playVideo()", lastScript)

        rule.onNodeWithContentDescription("循环").performClick()
        // The loop seeks 0.01 s past the line start, so 8.0 becomes 8.01, just as LoopingTest
        // expects 4.0 to become 4.01.
        assertEquals("seekTo(8.01)", lastScript)
    }

    @Test
    fun speedMenuSetsThePlayerRate() {
        open()
        waitForText("patience.")
        rule.onNodeWithContentDescription("速度").performClick()
        rule.onNodeWithText("1.5x").performClick()
        // A new speed is sent as setPlaybackRate on window.player.
        assertTrue(lastScript!!.contains("window.player.setPlaybackRate(1.5)"))
        rule.onNodeWithText("1.5x").assertExists()
        // Choosing a rate closes the menu, so its "播放速度" title is gone and the button shows
        // "1.5x".
        rule.onNodeWithText("播放速度").assertDoesNotExist()
    }

    @Test
    fun longPressSavesALineAndAnEarlierSavedLineIsUnsaved() {
        val video = Catalog.find("dQw4w9WgXcQ")!!
        val saved = user.saveVideo(StubBackend.server.store, video)
        user.study().sentences[9001] = StudySentence(9001, saved, 1, video.lines[1].text, "", nowStamp())
        open()
        waitForDescription("已保存")

        rule.onNodeWithText("patience.").onParent().performSemanticsAction(SemanticsActions.OnLongClick)
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("已保存").fetchSemanticsNodes().size == 2 }
        assertEquals(2, user.study().sentences.size)

        rule.onNodeWithText("every").onParent().performSemanticsAction(SemanticsActions.OnLongClick)
        rule.waitUntil(10_000) { user.study().sentences.size == 1 }
        assertEquals(video.lines[0].text, user.study().sentences.values.single().text)
    }

    @Test
    fun listeningModeHidesTheLineTranslatesItAndSavesIt() {
        // Translations are kept for every user, and playing the page in other tests translates its lines.
        StubBackend.server.subtitleTranslations().clear()
        open()
        waitForText("patience.")
        rule.onNodeWithContentDescription("听力模式").performClick()
        rule.onNodeWithText("1/5").assertExists()
        // Listening mode hides the line at first. HIDE_CHINESE_ONLY brings the English back,
        // HIDE_ALL hides it again, and "显示" reveals it; each setting applies to the open screen.
        rule.onNodeWithText("patience.").assertDoesNotExist()
        val settings = SettingsManager.getInstance(rule.activity)
        settings.setListeningModeHideOption(ListeningModeHideOption.HIDE_CHINESE_ONLY)
        rule.onNodeWithText("patience.").assertExists()
        settings.setListeningModeHideOption(ListeningModeHideOption.HIDE_ALL)
        rule.onNodeWithText("patience.").assertDoesNotExist()
        rule.onNodeWithContentDescription("显示").performClick()
        rule.onNodeWithText("patience.").assertExists()

        rule.onNodeWithContentDescription("翻译").performClick()
        // The translation is expected to be the line's text with the "（中文）" prefix.
        waitForText("（中文）Learning a language takes time and patience.")

        rule.onNodeWithContentDescription("保存").performClick()
        // Saving from listening mode stores exactly one study sentence on the server.
        rule.waitUntil(10_000) { user.study().sentences.size == 1 }
    }

    @Test
    fun selectedTextBecomesACustomPhrase() {
        open()
        waitForText("patience.")
        rule.onNodeWithContentDescription("听力模式").performClick()
        // Selection mode swaps in a CustomSelectableTextView, which find then locates in the view
        // tree.
        rule.onNodeWithContentDescription("选择").performClick()
        rule.waitForIdle()
        val textView = find(CustomSelectableTextView::class.java)!!
        rule.runOnUiThread {
            Selection.setSelection(textView.text as Spannable, 0, "Learning a language".length)
            // Selects the first 19 characters, "Learning a language", then fires menu item
            // Menu.FIRST. NoActionMode fills the callback's ActionMode parameter.
            textView.customSelectionActionModeCallback!!.onActionItemClicked(NoActionMode, RoboMenuItem(Menu.FIRST))
        }
        // The selection view leaves the tree once the action has run.
        rule.waitUntil(10_000) { find(CustomSelectableTextView::class.java) == null }
        // The server should then hold exactly one extraction, and its phrase is the selected text.
        assertEquals("Learning a language", user.study().extractions.values.single().originalPhrase)
    }

    @Test
    fun routeReadsTheVideoChannelStartTimeAndSearchWord() {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            // The NavHost declares the same arguments as the app's VideoDetail route, so
            // VideoDetailRoute reads real navigation arguments.
            NavHost(nav, startDestination = "start") {
                composable("start") {}
                composable(
                    Screen.VideoDetail.route,
                    arguments = listOf(
                        navArgument("videoId") { type = NavType.StringType },
                        navArgument("videoTitle") { type = NavType.StringType },
                        navArgument("platform") { type = NavType.StringType },
                        navArgument("channelId") { type = NavType.StringType; nullable = true },
                        navArgument("channelName") { type = NavType.StringType; nullable = true },
                        navArgument("startTime") { type = NavType.FloatType; defaultValue = 0f }
                    )
                ) { VideoDetailRoute(repository, nav) }
            }
        }
        rule.runOnUiThread {
            // The 8f start time should reach the player as 'start': 8, as in the direct-open test.
            nav.navigate(Screen.VideoDetail.createRoute("dQw4w9WgXcQ", "How to learn", "youtube", "UCstandinlearn",
                "Learn Daily", 8f, initialSearchWord = "sentence", initialSearchMode = "word"))
        }
        waitForText("Learn Daily")
        assertTrue(shadowOf(webView()).lastLoadDataWithBaseURL.data.contains("'start': 8,"))
        waitForText("Repeat each sentence out loud.")
        rule.onNodeWithContentDescription("返回").performClick()
        // Back from the route pops the stack to the "start" destination.
        rule.runOnIdle { assertEquals("start", nav.currentDestination?.route) }
    }

    @Test
    fun topBarGoesBackAndOpensTheChannel() {
        var back = 0
        var channel: String? = null
        open(onBack = { back++ }, onChannel = { channel = it })
        // Tapping the channel name reports channelId, not the name.
        rule.onNodeWithText("Learn Daily").performClick()
        rule.onNodeWithContentDescription("返回").performClick()
        assertEquals("UCstandinlearn", channel)
        assertEquals(1, back)
        rule.onNodeWithContentDescription("设置").performClick()
        // "设置" opens a view titled with the same text.
        rule.onNodeWithText("设置").assertExists()
    }

    @Test
    fun aVideoWithoutSubtitlesShowsTheErrorInASnackbar() {
        open(videoId = "unknownVid01")
        // The server has no subtitles for unknownVid01, so the failure message shows in a
        // snackbar.
        waitForText("收集SupaData字幕失败", substring = true)
    }

    /**
     * An ActionMode whose methods do nothing or return null, passed where onActionItemClicked
     * needs a mode.
     */
    private object NoActionMode : ActionMode() {
        override fun setTitle(title: CharSequence?) {}
        override fun setTitle(resId: Int) {}
        override fun setSubtitle(subtitle: CharSequence?) {}
        override fun setSubtitle(resId: Int) {}
        override fun setCustomView(view: View?) {}
        override fun invalidate() {}
        override fun finish() {}
        override fun getMenu(): Menu? = null
        override fun getTitle(): CharSequence? = null
        override fun getSubtitle(): CharSequence? = null
        override fun getCustomView(): View? = null
        override fun getMenuInflater(): MenuInflater? = null
    }
}
