/*
 * Tests startLooping and stopLooping using a WebView that records scripts instead of running them,
 * inside runTest's virtual-time scope. The loop is expected to post a seek to the chosen line's
 * start on an interval set by the line length and speed. It must go quiet after stopLooping, and
 * an index outside the list must start nothing.
 */
package com.galridor.android.ui.video

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.Job
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoopingTest {

    /**
     * Keeps every script passed to evaluateJavascript in order, so the tests can compare the exact
     * commands sent.
     */
    private class RecordingWebView(context: Context) : WebView(context) {
        val scripts = mutableListOf<String>()
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            scripts += script
        }
    }

    private val lines = listOf(
        Subtitle(id = 1, text = "a", startTime = 0.0, endTime = 3.5),
        Subtitle(id = 2, text = "b", startTime = 4.0, endTime = 7.5)
    )

    @Test
    fun loopSeeksBackToTheLineStartOnceEveryLineLengthOverSpeed() = runTest {
        val page = RecordingWebView(ApplicationProvider.getApplicationContext())
        var job: Job? = null
        // (7.5 - 4.01) / 1.5 - 0.05 = 2.28 s between seeks; at 1x it would be 3.44 s.
        startLooping(lines, 1, 1.5f, page, this, { job = it })
        // By 2.2 s only one seek has been posted, because the 2.28 s interval has not yet ended.
        advanceTimeBy(2_200)
        assertEquals(listOf("seekTo(4.01)"), page.scripts)
        // Another 200 ms brings the clock to 2.4 s, past 2.28 s, so exactly one more seek appears.
        advanceTimeBy(200)
        assertEquals(listOf("seekTo(4.01)", "seekTo(4.01)"), page.scripts)

        stopLooping(job)
        // Ten seconds of virtual time would allow about four more seeks at 2.28 s each, so a count
        // still at two shows the loop stopped.
        advanceTimeBy(10_000)
        assertEquals(2, page.scripts.size)
    }

    @Test
    fun anIndexOutsideTheLinesStartsNoLoop() = runTest {
        val page = RecordingWebView(ApplicationProvider.getApplicationContext())
        var job: Job? = null
        // Index 2 lies past the end of the two-line list, so no job is reported and no script is
        // sent.
        startLooping(lines, 2, 1f, page, this, { job = it })
        assertNull(job)
        assertEquals(emptyList<String>(), page.scripts)
    }
}
