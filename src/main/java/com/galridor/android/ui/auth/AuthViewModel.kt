/*
 * Holds the state of the authentication screens and turns login, registration, guest login,
 * verification-code, password-reset and logout requests into calls on the auth repository. Each
 * public action that takes required text checks it on the caller's thread. If a required field is
 * blank, it writes errorMessage and returns at once; otherwise it launches a coroutine in
 * viewModelScope that sets isLoading, awaits a Result and folds it into one shared AuthUiState
 * flow. Successful login, registration and guest login also start a separate quota refresh through
 * QuotaManager, and failures there are only logged. Messages stay set until one of the two clear
 * methods or a later action replaces them.
 */
package com.galridor.android.ui.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.repository.AuthRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Needs both repositories: the auth one for every action and the status check, and the preferences
 * one only to hand the access token to the quota manager.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    /**
     * This is the only writable state. Every update copies the current value, so fields an action
     * does not name keep their previous values; for example, login leaves successMessage as it
     * was.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Collection starts eagerly at construction and lasts for the ViewModel's lifetime, so this
     * holds null until the repository's flow first emits, and whenever that flow emits null.
     */
    val userInfo: StateFlow<UserPreferencesRepository.UserInfo?> =
        authRepository.getUserInfo().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        // Until this coroutine finishes, uiState keeps the initial isInitializing from
        // AuthUiState(); only this check sets it to false.
        checkLoginStatus()
    }

    /**
     * Runs once, from init, and nothing else calls it. Later actions set isLoggedIn directly
     * instead of re-reading the status.
     */
    private fun checkLoginStatus() {
        viewModelScope.launch {
            val isLoggedIn = authRepository.isLoggedIn()
            // Both flags are written together, so a UI waiting on isInitializing sees the
            // final isLoggedIn in the same state.
            _uiState.value = _uiState.value.copy(
                isLoggedIn = isLoggedIn,
                isInitializing = false
            )
            Log.d("AuthViewModel", "✅ 登录状态加载完成: isLoggedIn=$isLoggedIn")
        }
    }

    /**
     * 用户登录
     *
     * @param username 用户名
     * @param password 密码
     */
    fun login(username: String, password: String) {
        // 验证输入
        if (username.isBlank() || password.isBlank()) {
            // Validation runs synchronously before any coroutine, so a blank field (whitespace
            // counts as blank) leaves isLoading untouched and makes no repository call. For
            // example, a username of "  " stops here.
            _uiState.value = _uiState.value.copy(
                errorMessage = "用户名和密码不能为空"
            )
            return
        }

        // The network work belongs to viewModelScope, so it is cancelled if the ViewModel is
        // cleared before the repository returns.
        viewModelScope.launch {
            Log.d("AuthViewModel", "开始登录: username=$username")

            // 设置加载状态
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // A failure arrives as a failed Result, and the fold below maps each branch into a
            // single state write.
            val result = authRepository.login(username, password)

            // isLoggedIn becomes true before refreshQuotaInfo is called, and the refresh runs in
            // its own coroutine, so the UI can react to login before quota data arrives. A failure
            // whose exception has no message falls back to the fixed login-failure text.
            result.fold(
                onSuccess = {
                    Log.d("AuthViewModel", "登录成功")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        errorMessage = null
                    )
                    Log.d("AuthViewModel", "UI状态已更新: isLoggedIn=${_uiState.value.isLoggedIn}")


                    refreshQuotaInfo()
                },
                onFailure = { exception ->
                    val errorMsg = exception.message ?: "登录失败"
                    Log.e("AuthViewModel", "登录失败: $errorMsg")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = errorMsg
                    )
                }
            )
        }
    }

    /**
     * 用户注册
     *
     * @param username 用户名
     * @param email 邮箱
     * @param password 密码
     * @param verificationCode 验证码
     * @param wechat 微信号（必填）
     * @param referralCode 邀请码（可选）
     */
    fun register(
        username: String,
        email: String,
        password: String,
        verificationCode: String,
        wechat: String,
        referralCode: String
    ) {
        // 验证输入（邀请码是可选的，不需要验证）
        if (username.isBlank() || email.isBlank() || password.isBlank() ||
            verificationCode.isBlank() || wechat.isBlank()) {
            // The password is masked to one asterisk per character, so a six-character password
            // logs as ******. The other fields are logged as typed.
            Log.e("AuthViewModel", "❌ 注册失败 - 缺少必填字段:")
            Log.e("AuthViewModel", "  username: '$username'")
            Log.e("AuthViewModel", "  email: '$email'")
            Log.e("AuthViewModel", "  password: '${"*".repeat(password.length)}'")
            Log.e("AuthViewModel", "  verificationCode: '$verificationCode'")
            Log.e("AuthViewModel", "  wechat: '$wechat'")
            _uiState.value = _uiState.value.copy(
                errorMessage = "所有字段都不能为空"
            )
            return
        }

        viewModelScope.launch {
            // 设置加载状态
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // referralCode is passed through even when blank, because only the five required
            // fields are checked above.
            val result = authRepository.register(
                username = username,
                email = email,
                password = password,
                verificationCode = verificationCode,
                wechat = wechat,
                referralCode = referralCode
            )

            // On success the user counts as logged in without a separate login call, and the quota
            // refresh starts just as it does after login.
            result.fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        errorMessage = null
                    )

                    // ✅ 初始化配额管理器
                    refreshQuotaInfo()
                },
                onFailure = { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = exception.message ?: "注册失败"
                    )
                }
            )
        }
    }

    /**
     * 发送验证码
     *
     * @param email 邮箱地址
     * @param username 用户名（可选）
     * @param wechat 微信号（可选）
     * @param password 密码（可选）
     * @param referralCode 邀请码（可选）
     */
    fun sendVerificationCode(
        email: String,
        username: String = "",
        wechat: String = "",
        password: String = "",
        referralCode: String = ""
    ) {
        // Only email is required. The other arguments default to empty strings and are forwarded
        // to the repository as given.
        if (email.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "邮箱不能为空"
            )
            return
        }

        viewModelScope.launch {
            // Unlike launchMessageCall, this does not clear successMessage first, so an earlier
            // success text stays until it is replaced.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            val result = authRepository.sendVerificationCode(email, username, wechat, password, referralCode)

            // A null success message is replaced by the fixed sent text, so successMessage is
            // non-null after this branch.
            result.fold(
                onSuccess = { message ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = message ?: "验证码已发送"
                    )
                },
                onFailure = { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = exception.message ?: "发送验证码失败"
                    )
                }
            )
        }
    }

    /**
     * 发送密码重置邮件
     *
     * @param email 注册邮箱
     */
    fun sendPasswordResetEmail(email: String) {
        if (email.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "邮箱不能为空"
            )
            return
        }
        // Reuses launchMessageCall, so the reply text from the repository, not a fixed string,
        // becomes successMessage.
        launchMessageCall { authRepository.sendPasswordResetEmail(email) }
    }

    /**
     * 重置密码（uid 和 token 来自邮件中的重置链接）
     */
    fun resetPassword(uid: String, token: String, newPassword: String) {
        // Only newPassword is checked. uid and token are forwarded unchanged even if they are
        // blank.
        if (newPassword.isBlank()) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "新密码不能为空"
            )
            return
        }
        launchMessageCall { authRepository.resetPassword(uid, token, newPassword) }
    }

    /**
     * The reply's text becomes successMessage or errorMessage, as for the verification code.
     */
    private fun launchMessageCall(call: suspend () -> Result<String>) {
        viewModelScope.launch {
            // Both messages are cleared before the call, so a stale success or error from an
            // earlier action cannot show next to the new result.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                successMessage = null
            )
            // A failure whose exception has no message falls back to the generic request-failed
            // text.
            call().fold(
                onSuccess = { message ->
                    _uiState.value = _uiState.value.copy(isLoading = false, successMessage = message)
                },
                onFailure = { exception ->
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = exception.message ?: "请求失败")
                }
            )
        }
    }

    /**
     * 游客登录
     *
     * @param deviceId 设备ID（用于标识游客）
     */
    fun guestLogin(deviceId: String) {
        // There is no input check: deviceId is sent as given, even when blank.
        viewModelScope.launch {
            Log.d("AuthViewModel", "🎯 开始游客登录: deviceId=$deviceId")

            // 设置加载状态
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            val result = authRepository.guestLogin(deviceId)

            // Takes the same success path as login: isLoggedIn becomes true, then a separate quota
            // refresh starts.
            result.fold(
                onSuccess = {
                    Log.d("AuthViewModel", "✅ 游客登录成功")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        errorMessage = null
                    )

                    // ✅ 初始化配额管理器
                    refreshQuotaInfo()
                },
                onFailure = { exception ->
                    val errorMsg = exception.message ?: "游客登录失败"
                    Log.e("AuthViewModel", "❌ 游客登录失败: $errorMsg")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = errorMsg
                    )
                }
            )
        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        viewModelScope.launch {
            Log.d("AuthViewModel", "📤 开始退出登录")

            // ✅ 清除session
            try {
                // Any Exception from the repository is logged and swallowed, so the state below is
                // reset whether or not the session was cleared.
                authRepository.logout()
                Log.d("AuthViewModel", "✅ Session清除完成")
            } catch (e: Exception) {
                Log.e("AuthViewModel", "❌ Session清除失败: ${e.message}")
            }

            // isLoading is forced to false as well. A still-running earlier action can later write
            // its own result over these fields.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isLoggedIn = false,
                errorMessage = null,
                successMessage = null
            )

            Log.d("AuthViewModel", "✅ 退出登录完成，isLoggedIn=false")
        }
    }

    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        // Clears only errorMessage; isLoading and successMessage keep their values.
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * 清除成功消息
     */
    fun clearSuccessMessage() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }

    /**
     * 刷新配额信息
     */
    private fun refreshQuotaInfo() {
        // Runs in its own coroutine, so callers return immediately. Any Exception from getting or
        // refreshing the manager is only logged and never reaches uiState.
        viewModelScope.launch {
            try {
                // token 由配额管理器按需同步读取
                val quotaManager = QuotaManager.getInstance {
                    // runBlocking turns the suspending getAccessToken into a plain value for the
                    // provider. It blocks whichever thread the manager calls the provider on until
                    // the token is read.
                    runBlocking {
                        userPreferencesRepository.getAccessToken()
                    }
                }
                quotaManager.refreshQuotaInfo()
                android.util.Log.d("AuthViewModel", "✅ 配额信息刷新完成")
            } catch (e: Exception) {
                android.util.Log.e("AuthViewModel", "❌ 配额信息刷新失败: ${e.message}")
            }
        }
    }
}
