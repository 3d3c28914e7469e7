/*
 * Exercises three subtitle confirmation dialogs (generation, collection and podcast transcription)
 * as bare composables. Their state lives in test-local mutableStateOf variables wired to the
 * callbacks. Each test waits for the dialog's estimate or duration label, starts the work, and
 * then checks how it ends: cancelled, rejected for an unknown id, or failed to fetch audio. The
 * signed-in user's storage areas serve as probes: quotaUsed() reads the quota counter and
 * running() the per-key run map, so each test can assert that nothing was charged and no run was
 * left behind. setUp runs resetSingleton for QuotaManager before signing in.
 */
package com.galridor.android.ui.components

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.resetSingleton
import com.galridor.android.ui.video.components.BilibiliSubtitleConfirmDialog
import com.galridor.android.ui.video.components.DejaSubtitleConfirmDialog
import com.galridor.android.ui.video.components.PodcastSubtitleConfirmDialog
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.stubs.Quota
import com.galridor.stubs.User
import com.galridor.stubs.savedVideos
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class SubtitleConfirmSheetsTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Filled in setUp. Tests read its storage areas to see what the backend recorded.
     */
    private lateinit var user: User

    @Before
    fun setUp() {
        resetSingleton(QuotaManager::class.java)
        user = StubBackend.signIn(context)
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Creates an empty Quota if the area has none yet, so a user who was never charged reads 0.
     */
    private fun quotaUsed() = user.area("quota") { Quota() }.used
    /** Whether the stand-in is working on `key` (the cancel call can reach it). */
    private fun running(key: String) = user.area("generationRuns") { ConcurrentHashMap<String, Boolean>() }.containsKey(key)

    @Test
    fun dejaSheetShowsCostAndClearWarningAndCancellingStopsTheRun() {
        // Kept in Compose state so the dialog recomposes when its own callbacks flip these, as a
        // parent screen's state would.
        var open by mutableStateOf(true)
        var generating by mutableStateOf(false)
        var job by mutableStateOf<Job?>(null)
        // A plain var is enough because only the test reads it, after the waits.
        var loaded: List<Subtitle>? = null
        compose.setContent {
            DejaSubtitleConfirmDialog(
                showDialog = open, hasTranslations = true, hasPhrases = false, isGenerating = generating,
                videoId = "M7lc1UVf-VE", currentDatabaseId = null, videoTitle = "Ordering coffee in English",
                userPreferencesRepository = UserPreferencesRepository(context), generationJob = job,
                rollingTranslationManager = null, rollingPhraseExtractionManager = null,
                onDialogDismiss = { open = false }, onGeneratingStateChange = { generating = it },
                onGenerationJobUpdate = { job = it }, onSubtitlesCleared = {}, onSubtitlesLoaded = { loaded = it },
                onDejaSubtitlesDetected = {}, onPhrasesDetected = {}, onTranslationsDetected = {}, onError = {}
            )
        }
        // The estimate line appears only once the dialog has fetched it, so this wait also gates
        // the clicks below.
        compose.waitUntil(10_000) { shown("预计消耗配额：2.0") }
        // With hasTranslations set to true, the sheet is expected to warn that the current
        // translations will be cleared.
        compose.onNodeWithText("当前字幕的翻译将被清除").assertExists()

        compose.onNodeWithText("开始生成").performClick()
        // Both conditions are needed. The button alone can appear before the backend has
        // registered the run, and a cancel sent then would have nothing to stop.
        compose.waitUntil(10_000) { shown("取消生成") && running("M7lc1UVf-VE") }
        compose.onNodeWithText("取消生成").performClick()
        // All three callbacks must have fired: the dialog dismissed, generation off and the job
        // cleared.
        compose.waitUntil { !open && !generating && job == null }
        // The backend drops the run key only when the cancel reaches it, which can lag the UI, so
        // this is a separate wait.
        compose.waitUntil(5_000) { !running("M7lc1UVf-VE") }
        assertEquals(0, quotaUsed())
        // onSubtitlesLoaded never fired, so the cancelled run delivered no subtitles.
        assertNull(loaded)
    }

    @Test
    fun bilibiliCollectionReportsAMissingVideoIdAndCancelsWithoutCharge() {
        // Held in state so the second half can swap in another id and reopen the same dialog
        // without a new setContent.
        var videoId by mutableStateOf("BV1zz4y1m7Qx")
        var open by mutableStateOf(true)
        var collecting by mutableStateOf(false)
        var job by mutableStateOf<Job?>(null)
        var error: String? = null
        compose.setContent {
            BilibiliSubtitleConfirmDialog(
                showDialog = open, videoId = videoId, videoTitle = "Travel English for beginners", videoDuration = 300.0,
                isCollecting = collecting, webViewRef = null, userPreferencesRepository = UserPreferencesRepository(context),
                collectionJob = job, onDialogDismiss = { open = false }, onCollectingStateChange = { collecting = it },
                onCollectionJobUpdate = { job = it }, onSubtitlesLoaded = {}, onDatabaseIdUpdated = {},
                onLoadingStateChange = {}, onError = { error = it }, onDejaSubtitlesDetected = {}, onPhrasesDetected = {}
            )
        }
        // The first id is unknown to the backend. The estimate fails, yet the start button still
        // shows.
        compose.waitUntil(10_000) { shown("配额预估失败：视频不存在") }
        compose.onNodeWithText("视频时长：5:00").assertExists()
        compose.onNodeWithText("开始收集").performClick()
        compose.waitUntil(10_000) { error != null }
        // The failure arrives through onError, and the dialog has closed and reset collecting by
        // itself.
        assertEquals("字幕收集失败：无效的视频ID", error)
        assertFalse(open || collecting)

        // Reopening with an id the backend knows exercises the cancel path instead.
        videoId = "BV1xx411c7mD"
        open = true
        compose.waitUntil { shown("开始收集") }
        compose.onNodeWithText("开始收集").performClick()
        compose.waitUntil(10_000) { shown("取消收集") && running("BV1xx411c7mD") }
        compose.onNodeWithText("取消收集").performClick()
        compose.waitUntil { !open && !collecting }
        compose.waitUntil(5_000) { !running("BV1xx411c7mD") }
        assertEquals(0, quotaUsed())
        // A cancelled collection saves no video for the user.
        assertTrue(user.savedVideos().isEmpty())
    }

    @Test
    fun podcastCloudTranscriptionReportsAnAudioThatCannotBeFetched() {
        var progress by mutableStateOf(false)
        var error: String? = null
        compose.setContent {
            PodcastSubtitleConfirmDialog(
                showDialog = !progress && error == null, videoDuration = 4.0, context = context,
                episodeUuid = "ep-0004-standin", seriesName = "Business English Weekly",
                episodeTitle = "Bonus: listener questions", audioUrl = StubBackend.server.baseUrl + "/media/audio/ep-0004-standin.wav",
                coverImageUrl = null, getAccessToken = { UserPreferencesRepository(context).getAuthToken() ?: "" },
                onDialogDismiss = {}, onShowProgress = { progress = true }, onHideProgress = { progress = false },
                onSubtitlesLoaded = {}, onDatabaseIdUpdated = {}, onError = { error = it }, onLoadingStateChange = {}
            )
        }
        compose.waitUntil(10_000) { shown("音频时长：约 1 分钟") }
        compose.onNodeWithText("开始转录").performClick()
        // Results come back through Dispatchers.Main, which runs only when the main looper idles.
        compose.waitUntil(10_000) { compose.waitForIdle(); error != null && !progress }
        // The download fails before any transcription starts, so the quota stays at 0.
        assertEquals("音频下载失败", error)
        assertEquals(0, quotaUsed())
    }
}
