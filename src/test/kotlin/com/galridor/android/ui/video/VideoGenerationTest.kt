/*
 * Exercises the generation features of VideoDetailScreen against StubBackend: rolling translation,
 * rolling phrases and their filters, grammar analysis, Deja subtitles, cloud collection and
 * transcription, and on-device transcription. Each test starts the backend, resets four singletons
 * and signs in a new user. It opens the screen, drives the bridge or the UI, and polls until
 * results arrive over the network. Assertions compare the UI with server records: the
 * collected-subtitle source, saved videos, local transcripts, and the quota the user has used.
 */
package com.galridor.android.ui.video

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.services.LocalWhisperService
import com.galridor.android.services.LocalWhisperServiceTest
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.cutShortHost
import com.galridor.android.testing.resetSingleton
import com.galridor.stubs.Catalog
import com.galridor.stubs.Quota
import com.galridor.stubs.User
import com.galridor.stubs.collectedSubtitles
import com.galridor.stubs.localTranscripts
import com.galridor.stubs.savedVideos
import java.io.File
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
import org.robolectric.shadows.ShadowLog

/** The generation features of the video page against the stand-in; tests play the page's part through its "Android" bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class VideoGenerationTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var user: User
    /**
     * This is a getter, so every read returns the singleton created after the reset in signIn.
     */
    private val settings get() = SettingsManager.getInstance(rule.activity)

    @Before
    fun signIn() {
        StubBackend.start()
        // Resetting these singletons clears settings, quota, model state and the local Whisper
        // service between tests.
        listOf(SettingsManager::class.java, QuotaManager::class.java, WhisperModelManager::class.java,
            LocalWhisperService::class.java).forEach { resetSingleton(it) }
        user = StubBackend.signIn(rule.activity)
    }

    private fun open(videoId: String, platform: String = "youtube", episodeUuid: String? = null) = rule.setContent {
        VideoDetailScreen(
            videoId = videoId, videoTitle = "title", videoPlatform = platform,
            repository = UserPreferencesRepository(rule.activity), onNavigateBack = {},
            episodeUuid = episodeUuid, podcastName = "Everyday English Podcast".takeIf { platform == "podcast" }
        )
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Sends apply notifications on each poll, so state written off the main thread reaches the
     * composition before the text check.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) { Snapshot.sendApplyNotifications(); shown(text) }
    /**
     * Reads the user's server-side quota record, or a fresh Quota if there is none. Tests compare
     * its used value after each feature.
     */
    private fun quotaUsed() = user.area("quota") { Quota() }.used

    /**
     * Searches the view tree depth-first for the first WebView, or returns null if there is none.
     */
    private fun webView(view: View = rule.activity.window.decorView): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** The page reporting its playback time, as the player script does. */
    private fun playAt(seconds: Double) {
        val bridge = shadowOf(webView()).getJavascriptInterface("Android")
        // Reports the given position with a fixed duration of 212 s.
        bridge.javaClass.methods.first { it.name == "onProgressUpdate" }.invoke(bridge, seconds, 212.0)
        rule.waitForIdle()
    }

    /** Taps a word until the sheet of the phrase it belongs to shows `meaning` (phrases arrive over the network). */
    private fun tapUntilSheet(word: String, meaning: String) = rule.waitUntil(10_000) {
        // State written by a network answer reaches the composition once its writes are announced.
        Snapshot.sendApplyNotifications()
        rule.onNodeWithText(word).performClick()
        rule.waitForIdle()
        shown(meaning)
    }

    /**
     * Taps once with no retry and asserts the sheet stayed closed, which shows the word was not
     * underlined.
     */
    private fun tapShowsNoSheet(word: String, meaning: String) {
        rule.onNodeWithText(word).performClick()
        rule.waitForIdle()
        assertTrue(!shown(meaning))
    }

    @Test
    fun rollingTranslationFillsTheLinesWhilePlayingAndTheToggleHidesThem() {
        // A video no other test reads translations of: the stand-in keeps translations for every user.
        val line = Catalog.find("9bZkp7q19f0")!!.lines[2].text
        open("9bZkp7q19f0")
        waitForText("memory.")
        playAt(1.0)
        // Rolling translations carry the "（中文·替代译文）" prefix.
        waitForText("（中文·替代译文）$line")
        // Switching the toggle hides the translation, and switching it again shows it, with no
        // refetch awaited.
        rule.onNodeWithContentDescription("翻译显示").performClick()
        rule.onNodeWithText("（中文·替代译文）$line").assertDoesNotExist()
        rule.onNodeWithContentDescription("翻译显示").performClick()
        rule.onNodeWithText("（中文·替代译文）$line").assertExists()
    }

    @Test
    fun rollingPhrasesAreUnderlinedByTheHighlightFiltersAndOpenThePhraseSheet() {
        settings.setEnableRollingPhrases(true)
        open("dQw4w9WgXcQ")
        waitForText("patience.")
        playAt(1.0)
        // The highlight control is present and enabled only once phrases have arrived, so the
        // filter checks below do not race the network.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("短语高亮") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

        // "Write down" is an A2 phrasal verb: not underlined while either filter leaves it out.
        settings.setPhraseFilterDifficulties(setOf("B1", "B2"))
        tapShowsNoSheet("down", "（替代释义）Write down")
        settings.setPhraseFilterDifficulties(setOf("A2"))
        settings.setPhraseFilterTypes(setOf("idiom"))
        tapShowsNoSheet("down", "（替代释义）Write down")
        settings.setPhraseFilterTypes(setOf("phrasal_verb"))
        tapUntilSheet("down", "（替代释义）Write down")
        // The open sheet shows "动词短语" as the phrase's type.
        rule.onNodeWithText("动词短语").assertExists()
    }

    @Test
    fun listeningModeAnalysesTheLineAndItsExtractedPhrasesOutliveTheRollingList() {
        settings.setEnableRollingPhrases(true)
        open("dQw4w9WgXcQ")
        waitForText("patience.")
        rule.onNodeWithContentDescription("听力模式").performClick()
        rule.onNodeWithContentDescription("显示").performClick()

        // Taps 语法 until its sheet is up, then waits for the analysis to arrive over the network.
        rule.waitUntil(30_000) {
            Snapshot.sendApplyNotifications()
            // The test taps only while the "语法分析" sheet is closed, so later polls do not tap
            // again.
            if (!shown("语法分析")) rule.onNodeWithContentDescription("语法").performClick()
            shown("关键短语")
        }
        rule.onNodeWithText("takes time and patience").assertExists()
        Espresso.pressBack()
        // pressBack closes the sheet, and the wait confirms its content is gone before the next
        // tap.
        rule.waitUntil { !shown("关键短语") }

        rule.onNodeWithContentDescription("短语").performClick()
        // Waits until the user's quota used reaches 2 before tapping.
        rule.waitUntil(10_000) { quotaUsed() == 2 }
        // The extracted phrase "takes time and patience" opens its own sheet from the line's last
        // word.
        tapUntilSheet("patience.", "（替代释义）takes time and patience")
    }

    @Test
    fun dejaGenerationReplacesTheSubtitles() {
        // Removing the record means the "deja" value awaited below can only come from this
        // generation.
        StubBackend.server.collectedSubtitles().remove("M7lc1UVf-VE")
        open("M7lc1UVf-VE")
        waitForText("please?")
        rule.onNodeWithContentDescription("Deja字幕").performClick()
        waitForText("开始生成")
        rule.onNodeWithText("开始生成").performClick()
        // Waits for both the server's "deja" record and the closed dialog, so the subtitles are
        // read after replacement.
        rule.waitUntil(10_000) { StubBackend.server.collectedSubtitles()["M7lc1UVf-VE"] == "deja" && !shown("开始生成") }
        waitForText("please?")
        // Deja generation leaves the user's quota used at 2.
        assertEquals(2, quotaUsed())
    }

    @Test
    fun bilibiliVideoWithoutSubtitlesCollectsThemInTheCloud() {
        StubBackend.server.collectedSubtitles().remove("BV1St411Long")
        open("BV1St411Long", platform = "bilibili")
        // With no collected record the screen shows "暂无字幕" and offers cloud generation.
        waitForText("暂无字幕")
        rule.onNodeWithText("云端生成字幕").performClick()
        waitForText("开始收集")
        rule.onNodeWithText("开始收集").performClick()
        waitForText("habits")
        assertEquals("bilibili", StubBackend.server.collectedSubtitles()["BV1St411Long"])
        // Collecting in the cloud also adds the video to the user's saved videos.
        assertEquals(1, user.savedVideos().size)
    }

    @Test
    fun podcastWithoutTranscriptIsTranscribedInTheCloud() {
        StubBackend.server.collectedSubtitles().remove("ep-0003-standin")
        settings.setEnableRollingTranslation(false)
        open(StubBackend.server.baseUrl + "/media/audio/ep-0003-standin.wav", platform = "podcast", episodeUuid = "ep-0003-standin")
        waitForText("暂无字幕")
        rule.onNodeWithText("云端生成字幕").performClick()
        waitForText("开始转录")
        rule.onNodeWithText("开始转录").performClick()
        waitForText("sales.")
        assertEquals("deja", StubBackend.server.collectedSubtitles()["ep-0003-standin"])
        // Cloud transcription leaves the user's quota used at 1.
        assertEquals(1, quotaUsed())
    }

    @Test
    fun aPodcastDownloadCutShortLeavesNoAudioBehind() {
        val socket = cutShortHost()
        StubBackend.server.collectedSubtitles().remove("ep-0003-standin")
        settings.setEnableRollingTranslation(false)
        // The audio URL points at a host that drops the connection, so the cloud path's download
        // fails.
        open("http://127.0.0.1:${socket.localPort}/ep-0003.mp3", platform = "podcast", episodeUuid = "ep-0003-standin")
        waitForText("暂无字幕")
        rule.onNodeWithText("云端生成字幕").performClick()
        waitForText("开始转录")
        rule.onNodeWithText("开始转录").performClick()
        // Waits until the PodcastCloud tag logs a message starting "❌ 音频下载异常".
        rule.waitUntil(10_000) { ShadowLog.getLogsForTag("PodcastCloud").any { it.msg.startsWith("❌ 音频下载异常") } }
        socket.close()
        // The partial file under cacheDir/podcast_audio must be gone after the failure.
        assertFalse(File(rule.activity.cacheDir, "podcast_audio/ep-0003-standin.mp3").exists())
    }

    @Test
    fun podcastIsTranscribedOnTheDeviceAfterAModelIsDownloaded() {
        StubBackend.server.collectedSubtitles().remove("ep-0002-standin")
        settings.setEnableRollingTranslation(false)
        val audio = File(rule.activity.filesDir, "podcast_cache/ep-0002-standin.mp3")
        // Registers this cache path with LocalWhisperServiceTest as two seconds of audio before
        // the screen opens.
        LocalWhisperServiceTest.registerAudio(audio.absolutePath, seconds = 2)
        open(StubBackend.server.baseUrl + "/media/audio/ep-0002-standin.wav", platform = "podcast", episodeUuid = "ep-0002-standin")
        waitForText("暂无字幕")
        rule.onNodeWithText("本地转录").performClick()
        waitForText("本地转录模型")
        // Index 0 downloads the first listed model, and the "删除" wait confirms it finished.
        rule.onAllNodesWithText("下载")[0].performClick()
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("删除").fetchSemanticsNodes().isNotEmpty() }
        // pressBack closes the model screen and returns to the video page.
        Espresso.pressBack()

        rule.onNodeWithText("本地转录").performClick()
        // The page reloads the episode's lines from the server: those the device sent.
        rule.waitUntil(120_000) {
            rule.waitForIdle()
            // Takes the last word of the first line the device uploaded and waits until it is
            // shown. This ties the reloaded lines to what was sent, within 120 s.
            user.localTranscripts()["ep-0002-standin"]?.let { shown(it.first().text.trim().split(Regex("\\s+")).last()) } == true
        }
        val sent = user.localTranscripts()["ep-0002-standin"]!!
        assertTrue(sent.all { it.text.isNotBlank() })
        // Every uploaded line has text, and on-device transcription leaves the quota used at 0.
        assertEquals(0, quotaUsed())
    }
}
