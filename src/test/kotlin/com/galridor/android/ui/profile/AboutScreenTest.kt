package com.galridor.android.ui.profile

import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.AppRelease
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// Tall enough for every row to be on screen without scrolling.
@Config(qualifiers = "w411dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * A getter, so each access fetches the record from the backend store, with AppRelease() built
     * only when the store has none. Mutating it changes what the next update check is answered
     * with.
     */
    private val release get() = StubBackend.server.store.shared("appRelease") { AppRelease() }

    @Before
    fun setUp() {
        StubBackend.start()
        // With build 1 on the server, the first update check finds nothing newer than the build
        // the screen shows.
        release.versionCode = 1
        composeRule.setContent { AboutScreen(onDismiss = {}) }
    }

    /**
     * Pops the next activity Robolectric recorded as started and returns its data URI only for a
     * view intent. It returns null when nothing was started or the action differs. Each call
     * consumes one recorded start, so calls must follow clicks one to one.
     */
    private fun nextStartedUrl(): String? =
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun showsVersionAndCopyrightAndOpensPolicyAndStorePages() {
        composeRule.onNodeWithText("版本 1.0.0").assertExists()
        composeRule.onNodeWithText("版本 1.0.0 (Build 1)").assertExists()
        composeRule.onNodeWithText("© 2026 GalriDor").assertExists()

        composeRule.onNodeWithText("Privacy Policy").performClick()
        assertEquals("${StubBackend.server.baseUrl}/privacy-policy/", nextStartedUrl())
        composeRule.onNodeWithText("Rate Us").performClick()
        assertEquals("market://details?id=com.galridor.android", nextStartedUrl())
    }

    @Test
    fun updateCheckOffersOnlyANewerBuildAndItsDownload() {
        composeRule.onNodeWithText("Version").performClick()
        // The toast is posted through the main looper, so the looper is idled inside the wait
        // condition until the "already latest" text appears.
        composeRule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == "已是最新版本 1.0.0" }

        // A versionCode above 1 turns the next check into an offer; the notes and size end up in
        // one dialog body, separated by a blank line.
        release.apply { versionCode = 2; versionName = "1.1.0"; releaseNotes = "修复问题"; fileSize = "30MB" }
        composeRule.onNodeWithText("Version").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("发现新版本 1.1.0").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("修复问题\n\n大小: 30MB").assertExists()
        composeRule.onNodeWithText("下载更新").performClick()
        assertEquals("${StubBackend.server.baseUrl}/downloads/galridor-1.1.0.apk", nextStartedUrl())
        // Starting the download also closes the dialog.
        composeRule.onNodeWithText("发现新版本 1.1.0").assertDoesNotExist()
    }
}
