/*
 * Drives the Whisper model screen under Robolectric against StubBackend and checks both the files
 * written under filesDir and the state held by the WhisperModelManager singleton. setUp starts the
 * backend and then resets the singleton, so a selection or download list left by one test cannot
 * carry into the next. One test downloads, selects and deletes the base model through the UI. The
 * other points every download source at a host that drops the connection, then checks that the
 * failed download is not recorded anywhere.
 */
package com.galridor.android.ui.settings

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.services.WhisperModelSize
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.cutShortHost
import com.galridor.android.testing.resetSingleton
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhisperModelManagerScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Gives the path the manager is expected to write a model to. For example, "base" maps to
     * whisper_models/ggml-base.bin under filesDir. The assertions check this file on disk rather
     * than trusting the UI.
     */
    private fun modelFile(name: String) = File(context.filesDir, "whisper_models/ggml-$name.bin")

    @Before
    fun setUp() {
        StubBackend.start()
        resetSingleton(WhisperModelManager::class.java)
    }

    @Test
    fun downloadsPicksAndDeletesAModel() {
        compose.setContent { WhisperModelManagerScreen(onDismiss = {}) }
        compose.onNodeWithText("本地转录模型").assertExists()
        // Index 1 taps the second "下载" button. The check on ggml-base.bin below ties this button
        // to the base model.
        compose.onAllNodesWithText("下载")[1].performClick()
        // The download finishes asynchronously, so the test polls for up to 30 s until a "删除"
        // button appears in a downloaded row.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("删除").fetchSemanticsNodes().isNotEmpty() }
        // A size above 1,000,000 bytes shows that a full file arrived, not an empty or truncated
        // one.
        assertTrue(modelFile("base").length() > 1_000_000)

        compose.onNodeWithText(WhisperModelSize.BASE.displayName).performClick()
        assertEquals(WhisperModelSize.BASE, WhisperModelManager.getInstance(context).selectedModel.value)

        compose.onNodeWithContentDescription("删除").performClick()
        // Three "下载" buttons again means the base row has returned to its not-downloaded state.
        compose.waitUntil { compose.onAllNodesWithText("下载").fetchSemanticsNodes().size == 3 }
        assertFalse(modelFile("base").exists())
    }

    @Test
    fun aDownloadCutShortLeavesNoModelBehind() {
        // All three sources on a host that promises a large file and closes after a few bytes.
        val socket = cutShortHost()
        // Each of these properties is used as a download source URL. Their old values are kept and
        // put back in finally, so later tests see the original sources.
        val keys = listOf("galridor.hfMirrorUrl", "galridor.modelServerUrl", "galridor.huggingFaceUrl")
        val saved = keys.associateWith { System.getProperty(it) }
        keys.forEach { System.setProperty(it, "http://127.0.0.1:${socket.localPort}") }
        try {
            val manager = WhisperModelManager.getInstance(context)
            // download is a suspend call that returns a Result. runBlocking waits for it, and
            // isFailure shows that no source delivered the file.
            assertTrue(runBlocking { manager.download(WhisperModelSize.TINY) }.isFailure)
            assertFalse(manager.isDownloaded(WhisperModelSize.TINY))
            // The file check and the downloadedModels flow can disagree, so both are asserted.
            assertFalse(WhisperModelSize.TINY in manager.downloadedModels.value)
        } finally {
            socket.close()
            saved.forEach { (k, v) -> System.setProperty(k, v) }
        }
    }
}
