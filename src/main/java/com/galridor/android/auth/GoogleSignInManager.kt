/*
 * Wraps the Google Play Services sign-in client and publishes sign-in state, user profile and a
 * token as read-only StateFlows. The constructor builds the client and immediately restores any
 * account already cached on the device. The caller launches getSignInIntent, then passes the
 * returned Intent to handleSignInResult, which updates all three flows through
 * handleSignInSuccess. signOut clears the flows once the client finishes. silentSignIn and
 * getYouTubeAccessToken read the cached account again rather than the flows, and the latter hands
 * the email to YouTubeAuthHelper.
 */
package com.galridor.android.auth

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galridor.android.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GoogleSignInManager(private val context: Context) {

    companion object {
        private const val TAG = "GoogleSignInManager"
    }

    /**
     * Each mutable flow is written only inside this class, and callers see only the read-only
     * views declared beside it.
     */
    private val _isSignedIn = MutableStateFlow(false)
    val isSignedIn: StateFlow<Boolean> = _isSignedIn.asStateFlow()

    private val _userProfile = MutableStateFlow<GoogleUserProfile?>(null)
    val userProfile: StateFlow<GoogleUserProfile?> = _userProfile.asStateFlow()

    private val _accessToken = MutableStateFlow<String?>(null)
    val accessToken: StateFlow<String?> = _accessToken.asStateFlow()

    /**
     * Assigned only in init, before checkExistingSignIn runs.
     */
    private var googleSignInClient: GoogleSignInClient
    private val youtubeAuthHelper = YouTubeAuthHelper(context)

    /**
     * The same web client id resource is used for both the ID token and the server auth code
     * request, and the extra scope comes from a separate string resource.
     */
    init {
        // 配置Google登录选项 - 启用服务器端auth code
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestServerAuthCode(context.getString(R.string.default_web_client_id))
            .requestScopes(Scope(context.getString(R.string.youtube_scope)))
            .build()

        googleSignInClient = GoogleSignIn.getClient(context, gso)

        // 检查是否已经登录
        checkExistingSignIn()
    }

    /**
     * Runs during construction, so a cached account makes isSignedIn true before any collector
     * subscribes.
     */
    private fun checkExistingSignIn() {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account != null) {
            Log.d(TAG, "发现已登录账号: ${account.email}")
            handleSignInSuccess(account)
        } else {
            Log.d(TAG, "未发现已登录账号")
            _isSignedIn.value = false
        }
    }

    fun getSignInIntent(): Intent {
        return googleSignInClient.signInIntent
    }

    /**
     * An exception outside the ApiException path sets only isSignedIn to false, leaving any
     * earlier profile and token in their flows.
     */
    fun handleSignInResult(data: Intent?) {
        try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInTask(task)
        } catch (e: Exception) {
            Log.e(TAG, "❌ 处理登录结果异常", e)
            _isSignedIn.value = false
        }
    }

    private fun handleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task's ApiException as that type, so its status code can
            // be logged here; other exceptions propagate to handleSignInResult's catch.
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                handleSignInSuccess(account)
            } else {
                Log.e(TAG, "❌ 登录失败：账号为空")
                _isSignedIn.value = false
            }
        } catch (e: ApiException) {
            Log.e(TAG, "❌ Google登录失败，错误码: ${e.statusCode}", e)
            _isSignedIn.value = false
        }
    }

    private fun handleSignInSuccess(account: GoogleSignInAccount) {
        // A missing id, name or email becomes an empty string, while a missing photo stays null.
        val profile = GoogleUserProfile(
            id = account.id ?: "",
            name = account.displayName ?: "",
            email = account.email ?: "",
            imageUrl = account.photoUrl?.toString()
        )

        Log.d(TAG, "🎯 Google登录成功")
        Log.d(TAG, "🎯 用户名: ${profile.name}")
        Log.d(TAG, "🎯 邮箱: ${profile.email}")

        // 优先使用idToken，如果没有再使用serverAuthCode
        val token = account.idToken ?: account.serverAuthCode

        Log.d(TAG, "🎯 Token类型: ${if (account.idToken != null) "idToken" else if (account.serverAuthCode != null) "serverAuthCode" else "null"}")
        Log.d(TAG, "🎯 Token长度: ${token?.length ?: 0}")

        // Profile and token are set before isSignedIn flips to true, so a collector reacting to
        // sign-in finds both already published. If neither token exists, the token flow becomes
        // null while sign-in still counts as successful.
        _userProfile.value = profile
        _accessToken.value = token
        _isSignedIn.value = true

        Log.d(TAG, "✅ 设置isSignedIn = true")
    }

    /**
     * The flows are reset only in the completion listener, which runs whether sign-out succeeded
     * or failed, and onComplete is called after the reset.
     */
    fun signOut(onComplete: () -> Unit = {}) {
        googleSignInClient.signOut()
            .addOnCompleteListener {
                _isSignedIn.value = false
                _userProfile.value = null
                _accessToken.value = null
                Log.d(TAG, "已登出Google账号")
                onComplete()
            }
    }

    /**
     * Works from the cached account, not the flows, and updates only accessToken, never isSignedIn
     * or the profile.
     */
    fun silentSignIn(onSuccess: (String) -> Unit, onFailure: (Exception) -> Unit) {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account != null) {
            val token = account.idToken ?: account.serverAuthCode
            if (token != null) {
                Log.d(TAG, "✅ 获取到token类型: ${if (account.idToken != null) "idToken" else "serverAuthCode"}")
                _accessToken.value = token
                onSuccess(token)
            } else {
                Log.e(TAG, "❌ 无法获取token：idToken和serverAuthCode都为空")
                // 检查YouTube权限后再尝试获取token
                requestYouTubeAccessToken(account, onSuccess, onFailure)
            }
        } else {
            onFailure(Exception("No signed in account"))
        }
    }

    /**
     * Reached only when the cached account has neither idToken nor serverAuthCode. It checks the
     * read-only YouTube scope written literally here, not the scope resource requested in init.
     */
    private fun requestYouTubeAccessToken(account: GoogleSignInAccount, onSuccess: (String) -> Unit, onFailure: (Exception) -> Unit) {
        try {
            if (!GoogleSignIn.hasPermissions(account, Scope("https://www.googleapis.com/auth/youtube.readonly"))) {
                Log.w(TAG, "⚠️ 缺少YouTube权限，需要重新授权")
                onFailure(Exception("YouTube scope not granted. Please sign in again."))
                return
            }

            // 如果已经有权限，使用idToken
            Log.d(TAG, "✅ 已有YouTube权限，使用idToken")
            val token = account.idToken
            if (token != null) {
                _accessToken.value = token
                onSuccess(token)
            } else {
                onFailure(Exception("Cannot get idToken"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ 请求YouTube权限失败", e)
            onFailure(e)
        }
    }

    /**
     * Needs a cached account with a non-null email. The helper's Result is returned unchanged, and
     * the accessToken flow is not touched.
     */
    suspend fun getYouTubeAccessToken(): Result<String> {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        if (account?.email == null) {
            Log.e(TAG, "❌ 没有登录账号或邮箱为空")
            return Result.failure(Exception("No signed in account or email is null"))
        }

        Log.d(TAG, "🔑 为用户 ${account.email} 获取YouTube AccessToken")

        return youtubeAuthHelper.getYouTubeAccessToken(account.email!!)
    }
}
