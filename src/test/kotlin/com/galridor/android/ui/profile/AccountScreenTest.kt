package com.galridor.android.ui.profile

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.testing.StubBackend
import com.galridor.stubs.User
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
import org.robolectric.annotation.GraphicsMode

// Tall enough for every row to be on screen without scrolling.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var user: User
    private var loggedOut = false
    private var upgradeClicks = 0

    @Before
    fun setUp() {
        user = StubBackend.signIn(context)
        composeRule.setContent {
            AccountScreen(
                username = user.username,
                email = user.email,
                subscriptionType = user.subscriptionType,
                lifetimeNumber = null,
                onUpgradeClick = { upgradeClicks++ },
                onLogout = { loggedOut = true },
                onDismiss = {}
            )
        }
    }

    private fun field(index: Int): SemanticsNodeInteraction =
        composeRule.onAllNodes(hasSetTextAction())[index]

    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun editProfileSavesUsernameAndEmailAndShowsTheServersRefusal() {
        val other = StubBackend.server.store.addUser("taken${System.nanoTime()}", "t@example.com", "secret123")
        composeRule.onNodeWithText("编辑资料").performClick()

        field(0).performTextReplacement(other.username)
        composeRule.onNodeWithText("保存").performClick()
        waitForText("用户名已存在")
        composeRule.onNodeWithText("确定").performClick()

        field(0).performTextReplacement("renamed${user.id}")
        field(1).performTextReplacement("new${user.id}@example.com")
        composeRule.onNodeWithText("保存").performClick()
        waitForText("资料已更新")
        assertEquals("renamed${user.id}", user.username)
        assertEquals("new${user.id}@example.com", user.email)
        composeRule.onNodeWithText("确定").performClick()
        composeRule.onNodeWithText("保存").assertDoesNotExist()
    }

    @Test
    fun changePasswordNeedsTheCurrentOneAndSixMatchingCharacters() {
        composeRule.onNodeWithText("修改密码").performClick()
        waitForText("当前密码")
        val confirm = composeRule.onNodeWithText("确认")

        field(0).performTextReplacement("wrong1")
        field(1).performTextReplacement("abc12")
        field(2).performTextReplacement("abc12")
        confirm.assertIsNotEnabled()
        field(1).performTextReplacement("abc123")
        confirm.assertIsNotEnabled()
        field(2).performTextReplacement("abc123")
        confirm.assertIsEnabled().performClick()
        waitForText("当前密码错误")
        composeRule.onNodeWithText("确定").performClick()

        field(0).performTextReplacement("secret123")
        confirm.performClick()
        waitForText("密码修改成功")
        assertEquals("abc123", user.password)
    }

    @Test
    fun accountWithoutPasswordSetsOneWithTwoFields() {
        user.password = null
        composeRule.onNodeWithText("修改密码").performClick()
        waitForText("设置密码")
        composeRule.onNodeWithText("当前密码").assertDoesNotExist()

        field(0).performTextReplacement("fresh1")
        field(1).performTextReplacement("fresh1")
        composeRule.onNodeWithText("确认").performClick()
        waitForText("密码设置成功")
        assertEquals("fresh1", user.password)
    }

    @Test
    fun deleteAccountNeedsDeleteTypedThenRemovesTheAccountAndLogsOut() {
        composeRule.onNodeWithText("删除账户").performClick()
        val delete = composeRule.onNodeWithText("永久删除")
        delete.assertIsNotEnabled()
        field(0).performTextReplacement("DELETE")
        delete.assertIsEnabled().performClick()

        waitForText("账户已删除")
        composeRule.onNodeWithText("确定").performClick()
        composeRule.onNodeWithText("您的账户已成功删除。").assertExists()
        assertFalse(loggedOut)
        composeRule.onNodeWithText("确定").performClick()
        assertTrue(loggedOut)
        assertNull(StubBackend.server.store.users[user.id])
    }

    @Test
    fun logoutAndSubscriptionRowsCallTheirActions() {
        composeRule.onNodeWithText("订阅").performClick()
        assertEquals(1, upgradeClicks)
        composeRule.onNodeWithText("退出登录").performClick()
        assertTrue(loggedOut)
    }
}
