/*
 * Opens MainActivity with a reset-password deep link for a user whose pending reset is already
 * stored in StubBackend. The test then fills in the reset form and checks the new password on the
 * stored user. The fields build the user, the stored reset and the intent in declaration order
 * before the rule starts the activity, so the link's uid and token match what the backend holds.
 */
package com.galridor.android

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.PasswordReset
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** A galridor://reset-password link starts MainActivity on the reset view, which saves the new password. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class ResetLinkTest {
    private val store = StubBackend.start().store
    private val user = store.addUser("link${System.nanoTime()}", "k${System.nanoTime()}@example.com", "old12345").also {
        // The reset is kept under the user's email, with the same uid and token that the link
        // below carries.
        store.shared("passwordResets") { ConcurrentHashMap<String, PasswordReset>() }[it.email] = PasswordReset("uid${it.id}", "token${it.id}", it.id)
    }
    /**
     * setClass makes the intent explicit, so it starts MainActivity directly instead of being
     * resolved through the link's scheme.
     */
    private val link = Intent(Intent.ACTION_VIEW, Uri.parse("galridor://reset-password?uid=uid${user.id}&token=token${user.id}"))
        .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    /**
     * The rule launches the activity from the link intent; its activity provider reads the
     * instance through onActivity, and the !! throws if none was captured.
     */
    @get:Rule
    val app = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(link)) { rule ->
        var activity: MainActivity? = null
        rule.scenario.onActivity { activity = it }
        activity!!
    }

    private fun waitForText(text: String) = app.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun resetLinkOpensTheResetViewWhoseNewPasswordIsSaved() {
        // The reset view counts as up once its confirm button text appears.
        waitForText("确认重置")
        app.onNodeWithText("新密码").performTextInput("new12345")
        app.onNodeWithText("确认新密码").performTextInput("new12345")
        app.onNodeWithText("确认重置").performClick()
        waitForText("密码已重置，请使用新密码登录")
        // The check reads the password back from the user object the store holds.
        assertEquals("new12345", user.password)
    }
}
