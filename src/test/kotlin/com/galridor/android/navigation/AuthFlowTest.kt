/*
 * Runs the auth routes of the navigation graph inside a bare NavHost against StubBackend. Main is
 * a logout button here, and the reset view is drawn over the graph whenever resetLink holds a uid
 * and token. Each test builds a fresh UserPreferencesRepository and AuthViewModel and drives the
 * screens by their visible labels. It then checks the route reached, the stored auth token and the
 * backend's records. The wait helpers idle the main looper on each poll so that network replies
 * are delivered.
 */
package com.galridor.android.navigation

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.repository.AuthRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.auth.ResetPasswordView
import com.galridor.stubs.PasswordReset
import com.galridor.stubs.PendingCode
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sign-in, registration, onboarding, password reset and logout through the auth routes, against
 * the stand-in backend. Main is a placeholder here: MainRoute belongs to another area.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class AuthFlowTest {

    @get:Rule
    val compose = createComposeRule()

    // The compose test rule resumes the survey's effect on the thread that ended its network call,
    // where the app resumes it on the main thread: lifecycle's main-thread check passes on any thread.
    @get:Rule
    val anyThreadIsMain = InstantTaskExecutorRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access reads the server StubBackend currently holds rather than one
     * captured at construction.
     */
    private val store get() = StubBackend.server.store
    private lateinit var repo: UserPreferencesRepository
    private lateinit var authViewModel: AuthViewModel
    private lateinit var nav: NavHostController
    /**
     * Setting this pair shows ResetPasswordView over the graph, and the view's dismiss callback
     * clears it again.
     */
    private val resetLink = mutableStateOf<Pair<String, String>?>(null)

    @Before
    fun setUp() {
        // The backend starts before any repository or view model is built, and ShadowLog goes to
        // stdout so the app's log lines appear in the test output.
        StubBackend.start()
        org.robolectric.shadows.ShadowLog.stream = System.out
        repo = UserPreferencesRepository(context)
    }

    private fun launch(start: String = Screen.Welcome.route) {
        // Each launch builds a new view model on the shared repository, so an earlier view model's
        // state does not carry over.
        authViewModel = AuthViewModel(AuthRepository(repo), repo)
        compose.setContent {
            // The controller is kept in nav for the route checks and navigation calls in the
            // tests.
            val navController = rememberNavController().also { nav = it }
            NavHost(navController, startDestination = start) {
                composable(Screen.Welcome.route) { WelcomeRoute(authViewModel, navController, repo) }
                composable(Screen.Login.route) { LoginRoute(authViewModel, navController, repo) }
                composable(Screen.Register.route) { RegisterRoute(authViewModel, navController, repo) }
                composable(Screen.Onboarding.route) { OnboardingRoute(navController, repo) }
                // Main is only a button wired to LogoutToWelcome, which is enough to test leaving
                // Main.
                composable(Screen.Main.route) {
                    Button(onClick = LogoutToWelcome(authViewModel, navController)) { Text("退出登录") }
                }
            }
            // As MainActivity.resetPasswordDeepLink drives it in GalriDorNavigation.
            resetLink.value?.let { (uid, token) ->
                ResetPasswordView(uid, token, authViewModel, onDismiss = { resetLink.value = null })
            }
        }
    }

    /** Network replies come back through the main looper, which waitUntil alone does not run. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Compares against the destination currently shown, so it also passes at once if that route is
     * already current.
     */
    private fun waitForRoute(route: String) = waitFor { nav.currentDestination?.route == route }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Starts from Welcome: tapping 登录 opens the login form before its fields are filled.
     */
    private fun logInOnScreen(name: String, password: String) {
        compose.onNodeWithText("登录").performClick()
        type("用户名或邮箱", name)
        type("密码", password)
        compose.onNodeWithText("立即登录").performClick()
    }

    @Test
    fun startupCheckEndsTheSplashWithTheStoredSession() {
        launch()
        // With no stored session, the startup check must end with the user logged out.
        waitFor { !authViewModel.uiState.value.isInitializing }
        assertFalse(authViewModel.uiState.value.isLoggedIn)
        StubBackend.signIn(context)
        // A second view model is built after signIn stores a session, and its own startup check
        // must find that session.
        val restored = AuthViewModel(AuthRepository(repo), repo)
        waitFor { !restored.uiState.value.isInitializing }
        assertTrue(restored.uiState.value.isLoggedIn)
    }

    @Test
    fun loginFromWelcomeGoesToOnboardingForANewUser() {
        val user = store.addUser("login${System.nanoTime()}", "l${System.nanoTime()}@example.com", "secret123")
        launch()
        logInOnScreen(user.email, "secret123")
        waitForRoute(Screen.Onboarding.route)
        // The token the app saved must belong to the user who logged in, here by email rather than
        // username.
        assertEquals(user, store.userByToken(repo.getAuthToken()!!))
    }

    @Test
    fun guestLoginUsesTheDeviceId() {
        val deviceId = "device${System.nanoTime()}"
        // The guest account is named after ANDROID_ID, so a unique id makes the lookup below
        // unambiguous.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        launch()
        compose.onNodeWithText("游客登录").performClick()
        waitForRoute(Screen.Onboarding.route)
        val guest = store.findLogin("guest_$deviceId")
        assertNotNull(guest)
        assertEquals(guest, store.userByToken(repo.getAuthToken()!!))
    }

    @Test
    fun registerInTwoStepsWithTheMailedCode() {
        val name = "reg${System.nanoTime()}"
        launch()
        compose.onNodeWithText("注册").performClick()
        type("用户名", name)
        type("微信号", "wx_$name")
        type("密码", "pass1234")
        type("确认密码", "pass1234")
        compose.onNodeWithText("下一步").performClick()
        type("邮箱", "$name@example.com")
        compose.onNodeWithText("发送验证码").performClick()
        waitForText("验证码已发送")
        // The mailed code is read from the backend's shared emailCodes map, keyed by address.
        val codes = store.shared["emailCodes"] as ConcurrentHashMap<*, *>
        type("验证码", (codes["$name@example.com"] as PendingCode).code)
        compose.onNodeWithText("注册").performClick()
        waitForRoute(Screen.Onboarding.route)
        // The WeChat id entered in the first step must reach the created account.
        assertEquals("wx_$name", store.findLogin(name)!!.wechat)
    }

    @Test
    fun onboardingSubmitOpensMainAndIsRemembered() {
        // A session is needed first, since the survey is sent under the user's token.
        StubBackend.signIn(context)
        launch(Screen.Onboarding.route)
        compose.onNodeWithText("朋友推荐").performClick()
        compose.onNodeWithText("开始使用").performClick()
        waitForRoute(Screen.Main.route)
        // Nothing is left under Main for Back to return to.
        assertNull(nav.previousBackStackEntry)
        // The next check after a sign-in now goes straight to Main.
        compose.runOnUiThread { nav.navigate(Screen.Login.route) }
        // From Login, the check finds the survey already submitted and sends the user on to Main.
        checkOnboardingAndNavigate(nav, repo)
        waitForRoute(Screen.Main.route)
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val user = store.addUser("forgot${System.nanoTime()}", "f${System.nanoTime()}@example.com", "old12345")
        launch(Screen.Login.route)
        compose.onNodeWithText("忘记密码?").performClick()
        type("注册邮箱", user.email)
        compose.onNodeWithText("发送重置邮件").performClick()
        waitForText("重置邮件已发送，请查收邮箱")
        // The reset mail counts as sent once the backend holds a reset under the user's email.
        assertNotNull((store.shared["passwordResets"] as ConcurrentHashMap<*, *>)[user.email])
    }

    @Test
    fun resetLinkSetsANewPasswordThatLogsIn() {
        val user = store.addUser("reset${System.nanoTime()}", "r${System.nanoTime()}@example.com", "old12345")
        val resets = store.shared("passwordResets") { ConcurrentHashMap<String, PasswordReset>() }
        resets[user.email] = PasswordReset("uid${user.id}", "token${user.id}", user.id)
        launch()
        // Set after launch so the reset view opens over the running graph, as a deep link would.
        resetLink.value = "uid${user.id}" to "token${user.id}"
        type("新密码", "new12345")
        type("确认新密码", "new12345")
        compose.onNodeWithText("确认重置").performClick()
        waitForText("密码已重置，请使用新密码登录")
        compose.onNodeWithText("完成").performClick()
        // Logging in with the new password must succeed; it lands on onboarding because this user
        // never submitted the survey.
        logInOnScreen(user.username, "new12345")
        waitForRoute(Screen.Onboarding.route)
    }

    @Test
    fun logoutReturnsToWelcomeAndEndsTheSession() {
        val user = StubBackend.signIn(context)
        val token = repo.getAuthToken()!!
        launch(Screen.Main.route)
        compose.onNodeWithText("退出登录").performClick()
        waitForRoute(Screen.Welcome.route)
        // The local token may be cleared after the route changes, so it is polled rather than
        // checked once.
        waitFor { repo.getAuthToken() == null }
        // Logout must also revoke the token on the backend, both in its token lookup and in the
        // user's own token list.
        assertNull(store.userByToken(token))
        assertFalse(user.tokens.contains(token))
    }

    @Test
    fun expiredTokenSendsTheUserBackToWelcome() {
        // This session's token is unknown to the backend, so the check must send the user back to
        // Welcome.
        runBlocking { repo.saveUserSession("revoked-token", "", "1", "someone", "someone@example.com") }
        launch(Screen.Login.route)
        checkOnboardingAndNavigate(nav, repo)
        waitForRoute(Screen.Welcome.route)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        launch()
        // Each call is followed at once by its assert, so every refusal must set errorMessage
        // synchronously, before any request.
        compose.runOnUiThread {
            // A username of a single space is refused like an empty one.
            authViewModel.login(" ", "secret")
            assertEquals("用户名和密码不能为空", authViewModel.uiState.value.errorMessage)
            authViewModel.register("name", "", "pw", "123456", "wx", "")
            assertEquals("所有字段都不能为空", authViewModel.uiState.value.errorMessage)
            authViewModel.sendVerificationCode("")
            assertEquals("邮箱不能为空", authViewModel.uiState.value.errorMessage)
            authViewModel.resetPassword("uid", "token", "")
            assertEquals("新密码不能为空", authViewModel.uiState.value.errorMessage)
            // No refusal started a request, so loading stays off; the error is then cleared so
            // that the null check below means something.
            assertFalse(authViewModel.uiState.value.isLoading)
            authViewModel.clearErrorMessage()
        }
        // The login button does nothing while a field is empty.
        compose.onNodeWithText("登录").performClick()
        type("用户名或邮箱", "someone")
        compose.onNodeWithText("立即登录").performClick()
        compose.waitForIdle()
        // Had the tap reached login with an empty password, the empty-fields message would be set
        // again.
        assertNull(authViewModel.uiState.value.errorMessage)
        assertFalse(authViewModel.uiState.value.isLoggedIn)
    }
}
