/*
 * Checks the profile screen's plan badge, quota counter and menu against users created in the stub
 * backend. QuotaManager is a singleton, so setUp resets it before each test; otherwise quota
 * loaded for an earlier user could still show. showProfile seeds the signed-in user's quota usage
 * on the server before composing, and the refresh button re-reads it. Tests cover a free user, no
 * session, a lifetime member, the purchase sheet and the WeChat row.
 */
package com.galridor.android.ui.profile

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.managers.QuotaManager
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.resetSingleton
import com.galridor.stubs.Quota
import com.galridor.stubs.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

// Tall enough for every row to be on screen without scrolling.
@Config(qualifiers = "w411dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubBackend.start()
        resetSingleton(QuotaManager::class.java)
    }

    /**
     * A null user composes the screen without seeding quota. Otherwise used is written to the
     * user's server-side quota area, which is created with Quota() when absent.
     */
    private fun showProfile(user: User?, used: Int = 0) {
        user?.area("quota") { Quota() }?.used = used
        composeRule.setContent { ProfileScreen() }
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun freeUserSeesPlanQuotaMenuAndVersionAndRefreshFollowsTheServer() {
        val user = StubBackend.signIn(context)
        showProfile(user, used = 5)

        // The free plan counts used against a limit of 20.
        waitForText("5 / 20")
        composeRule.onNodeWithText("Free").assertExists()
        composeRule.onNodeWithText("升级到进阶会员").assertExists()
        composeRule.onNodeWithText("Deja Vocab v1.0.0").assertExists()
        listOf("Account", "Share", "Feedback", "Settings", "wechat", "About").forEach {
            composeRule.onNodeWithText(it).assertExists()
        }

        // Changed on the server only; the screen shows 17 after refresh fetches it again.
        user.area("quota") { Quota() }.used = 17
        composeRule.onNodeWithContentDescription("刷新").performClick()
        waitForText("17 / 20")
    }

    @Test
    fun withoutAValidSessionThePlanStaysFree() {
        showProfile(null)
        // Without a session the counter shows placeholders.
        waitForText("-- / --")
        composeRule.onNodeWithText("Free").assertExists()

        // A token the server does not know is answered 401 and also leaves no plan.
        StubBackend.signIn(context).let { StubBackend.server.store.deleteUser(it) }
        QuotaManager.getInstance { null }.loadQuotaInfo()
        // The 401 is observed through the manager's errorMessage state, while the counter keeps
        // its placeholders.
        composeRule.waitUntil(10_000) { QuotaManager.getInstance { null }.errorMessage.value == "认证失败，请重新登录" }
        composeRule.onNodeWithText("-- / --").assertExists()
    }

    @Test
    fun lifetimeMemberOpensTheBadgeWithTheirNumber() {
        val user = StubBackend.signIn(context)
        user.subscriptionType = "lifetime_ultra"
        showProfile(user)

        // The lifetime_ultra type is given a limit of 1000.
        waitForText("0 / 1000")
        composeRule.onNodeWithText("Lifetime").performClick()
        // With the badge opened, the text carrying the user's id as member number is on screen
        // twice.
        composeRule.onAllNodesWithText("终身高阶版 ♾️ #${user.id}").assertCountEquals(2)
    }

    @Test
    fun purchaseSheetOnlyReportsTheChosenProductAndThePlanStaysFree() {
        val user = StubBackend.signIn(context)
        showProfile(user)
        waitForText("0 / 20")

        composeRule.onNodeWithText("Free").performClick()
        composeRule.onNodeWithText("高阶版").performClick()
        composeRule.onNodeWithText("年付").performClick()
        composeRule.onNodeWithText("Start Free Trial").performClick()
        // Lets the sheet close and any work started by the purchase button settle.
        composeRule.waitForIdle()

        composeRule.onNodeWithText("升级会员").assertDoesNotExist()
        // The purchase only logs the chosen product id under the ProfileScreen tag. Nothing
        // changes on the server, so after refresh the plan is still free and the stored
        // subscriptionType is unchanged.
        assertTrue(ShadowLog.getLogsForTag("ProfileScreen").any { it.msg == "微信支付购买: ultra_yearly" })
        composeRule.onNodeWithContentDescription("刷新").performClick()
        waitForText("0 / 20")
        composeRule.onNodeWithText("Free").assertExists()
        assertEquals("free", user.subscriptionType)
    }

    @Test
    fun weChatRowShowsTheGroupQrCode() {
        showProfile(StubBackend.signIn(context))
        composeRule.onNodeWithText("wechat").performClick()
        composeRule.onNodeWithContentDescription("微信群二维码").assertExists()
    }
}
