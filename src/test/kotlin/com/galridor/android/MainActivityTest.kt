/*
 * Drives MainActivity end to end against StubBackend. A user is created and submits an onboarding
 * survey through the API, then signs in on screen, sees Main's tabs, opens Settings from the 我的
 * tab and returns with Back. Submitting the survey first keeps login from stopping at onboarding,
 * which a new user otherwise reaches.
 */
package com.galridor.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.testing.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The app from its start: Welcome, login, Main with its four tabs, the Settings route and back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class MainActivityTest {
    /**
     * Started in a field initializer so the backend is up before the rule launches the activity.
     */
    private val server = StubBackend.start()

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Each poll idles the main looper, since waitUntil alone does not deliver replies posted to
     * it.
     */
    private fun waitForText(text: String) = app.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun welcomeLoginMainSettingsAndBack() {
        // nanoTime suffixes keep the name and email unique on a store shared across tests.
        val user = server.store.addUser("e2e${System.nanoTime()}", "e2e${System.nanoTime()}@example.com", "secret123")
        runBlocking { ApiConfig.onboardingApiService.submitSurvey("Token ${server.store.issueToken(user)}", mapOf("source" to "friend")) }

        waitForText(app.activity.getString(R.string.welcome_subtitle))
        app.onNodeWithText("登录").performClick()
        app.onNodeWithText("用户名或邮箱").performTextInput(user.username)
        app.onNodeWithText("密码").performTextInput("secret123")
        app.onNodeWithText("立即登录").performClick()

        waitForText("我的")
        listOf("订阅", "语料", "Deja").forEach { assertTrue(app.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()) }
        app.onNodeWithText("我的").performClick()
        waitForText("Settings")
        app.onNodeWithText("Settings").performClick()
        waitForText("设置")

        // Back goes through the activity's dispatcher, so it is handled the way a system back
        // press would be.
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("我的")
        // The 设置 title must be absent from the semantics tree once Back has returned to 我的.
        app.onNodeWithText("设置").assertDoesNotExist()
    }
}
