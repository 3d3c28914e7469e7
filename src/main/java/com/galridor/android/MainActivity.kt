/*
 * Hosts the Compose screen tree and builds its dependencies by hand: one UserPreferencesRepository
 * feeds both AuthRepository and AuthViewModel, and navigation receives the same instances.
 * Password-reset deep links are parsed into a uid/token pair stored in resetPasswordDeepLink. They
 * are read both at launch and when a new intent arrives while running. That state is handed to
 * GalriDorNavigation. On each return to the foreground, the activity waits half a second and asks
 * the clipboard service to check for video links.
 */
package com.galridor.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galridor.android.data.repository.AuthRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.navigation.GalriDorNavigation
import com.galridor.android.notification.AnkiNotificationService
import com.galridor.android.services.ClipboardService
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.theme.GalriDorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private lateinit var authViewModel: AuthViewModel
    /**
     * Comes from ClipboardService.getInstance, and this one object serves both the resume-time
     * check and navigation.
     */
    private lateinit var clipboardService: ClipboardService  // 全局剪贴板服务

    // 密码重置Deep Link状态
    val resetPasswordDeepLink: MutableState<Pair<String, String>?> = mutableStateOf<Pair<String, String>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在super.onCreate()之前设置主题
        setTheme(R.style.Theme_GalriDor)
        super.onCreate(savedInstanceState)

        // 创建通知频道
        AnkiNotificationService.createNotificationChannel(this)

        // 初始化AuthViewModel
        val userPreferencesRepository = UserPreferencesRepository(this)
        // Both repositories and the view model share this one preferences instance.
        val authRepository = AuthRepository(userPreferencesRepository)
        authViewModel = AuthViewModel(authRepository, userPreferencesRepository)

        // 初始化剪贴板服务
        clipboardService = ClipboardService.getInstance(this)

        // 处理Deep Link（如果应用通过Deep Link启动）
        handleDeepLink(intent)

        // ⭐ 应用回到前台时检测剪贴板
        lifecycleScope.launch {
            // 监听应用生命周期
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The block restarts on every entry into RESUMED and is cancelled when the
                // activity leaves that state, so going to the background within the 500 ms delay
                // skips that check.
                Log.d("MainActivity", "📱 应用回到前台，等待窗口焦点...")
                // 延迟检测，等待窗口获得焦点
                delay(500)
                Log.d("MainActivity", "📱 开始检查剪贴板")
                clipboardService.checkClipboardForVideoLinks()
            }
        }

        setContent {
            GalriDorTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.Black
                ) {
                    GalriDorNavigation(
                        authViewModel = authViewModel,
                        userPreferencesRepository = userPreferencesRepository,
                        clipboardService = clipboardService,  // 传递全局剪贴板服务
                        resetPasswordDeepLink = resetPasswordDeepLink
                    )
                }
            }
        }
    }

    /**
     * Links that arrive while the activity already exists come through here and get the same
     * parsing as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    /**
     * 处理Deep Link
     */
    private fun handleDeepLink(intent: Intent?) {
        // A null intent or one without data is ignored.
        intent?.data?.let { uri: Uri ->
            val scheme = uri.scheme
            val host = uri.host

            // Any other scheme or host is ignored without logging.
            if (scheme == "galridor" && host == "reset-password") {
                val uid = uri.getQueryParameter("uid")
                val token = uri.getQueryParameter("token")

                // The token value is never written to the log; it shows as *** or null.
                Log.d("MainActivity", "🔗 收到密码重置Deep Link: uid=$uid, token=${token?.let { "***" }}")

                if (uid != null && token != null) {
                    // A newer link replaces the earlier pair, and Compose code reading this state
                    // recomposes.
                    resetPasswordDeepLink.value = Pair(uid, token)
                } else {
                    Log.e("MainActivity", "❌ Deep Link缺少必要参数")
                }
            }
        }
    }
}
