/*
 * Turns the auth API's Retrofit calls into Kotlin Result values, and keeps the session held by
 * UserPreferencesRepository in step with them. Login and guest login save the returned token and
 * user fields only after a 2xx reply with a non-null body. Registration, once the server accepts
 * it, chains into login with the same credentials so that a session gets stored. The
 * verification-code and password-reset calls read a JSON body with "success", "message" and
 * "error" keys. Logout sends the stored token before clearing it, and isLoggedIn then reports
 * false.
 */
package com.galridor.android.data.repository

import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AuthResponse
import com.galridor.android.data.model.LoginRequest
import com.galridor.android.data.model.RegisterRequest
import com.google.gson.JsonObject
import retrofit2.Response

/**
 * 认证Repository
 * 处理登录、注册等认证相关操作
 */
class AuthRepository(
    private val userPreferencesRepository: UserPreferencesRepository
) {
    
    /**
     * Read once when the repository is built, so every call here goes through this same service
     * object.
     */
    private val authApiService = ApiConfig.authApiService
    
    /**
     * 用户登录
     */
    suspend fun login(username: String, password: String): Result<AuthResponse> {
        // Any exception, such as a network error, is caught below, so callers never see a throw,
        // only a failure Result.
        return try {
            android.util.Log.d("AuthRepository", "开始登录请求: username=$username")
            val response = authApiService.login(
                LoginRequest(username = username, password = password)
            )
            android.util.Log.d("AuthRepository", "登录响应: code=${response.code()}, isSuccessful=${response.isSuccessful}")
            
            // A session is saved only on 2xx with a non-null body; a 2xx with an empty body
            // becomes a failure and nothing is stored.
            if (response.isSuccessful) {
                response.body()?.let { authResponse ->
                    android.util.Log.d("AuthRepository", "登录成功，保存用户会话: userId=${authResponse.user_id}, username=${authResponse.username}")
                    // 保存用户会话，refresh token 留空
                    userPreferencesRepository.saveUserSession(
                        accessToken = authResponse.token,
                        refreshToken = "", // Django暂不支持refresh token
                        userId = authResponse.user_id.toString(),
                        username = authResponse.username,
                        userType = authResponse.email // 使用email作为userType
                    )
                    android.util.Log.d("AuthRepository", "用户会话已保存")
                    // The Result carries the whole AuthResponse, so callers can read the token and
                    // ids without going back to preferences.
                    Result.success(authResponse)
                } ?: run {
                    android.util.Log.e("AuthRepository", "登录响应为空")
                    Result.failure(Exception("登录响应为空"))
                }
            } else {
                // Only the HTTP status text is used here; the error body is not read, so any
                // server-side error detail is not part of this message.
                val errorMsg = "登录失败: ${response.message()}"
                android.util.Log.e("AuthRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            val errorMsg = "登录异常: ${e.message}"
            android.util.Log.e("AuthRepository", errorMsg, e)
            // The failure carries the original exception, so its message lacks the prefix that
            // errorMsg adds for the log.
            Result.failure(e)
        }
    }
    
    /**
     * 用户注册
     * 注册成功后自动登录获取token
     */
    suspend fun register(
        username: String,
        email: String,
        password: String,
        verificationCode: String,
        wechat: String,
        referralCode: String
    ): Result<AuthResponse> {
        return try {
            android.util.Log.d("AuthRepository", "开始注册请求: username=$username, email=$email, wechat=$wechat")
            val response = authApiService.register(
                RegisterRequest(
                    username = username,
                    email = email,
                    password = password,
                    verificationCode = verificationCode,
                    wechat = wechat,
                    referralCode = referralCode
                )
            )
            android.util.Log.d("AuthRepository", "注册响应: code=${response.code()}, isSuccessful=${response.isSuccessful}")
            
            if (response.isSuccessful) {
                // The body is a Gson JsonObject, so the outcome is read from its keys instead of a
                // typed model.
                val jsonResponse = response.body()
                if (jsonResponse == null) {
                    android.util.Log.e("AuthRepository", "注册响应为空")
                    Result.failure(Exception("注册响应为空"))
                } else if (jsonResponse.get("success")?.asBoolean == true) {
                    android.util.Log.d("AuthRepository", "注册成功，自动登录获取token")
                    // 注册成功后自动登录获取token
                    login(username, password)
                } else {
                    // The server's "error" text is preferred, with a generic message when the key
                    // is absent.
                    val errorMsg = jsonResponse.get("error")?.asString ?: "注册失败"
                    android.util.Log.e("AuthRepository", "注册失败: $errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = "注册失败: ${response.message()}"
                android.util.Log.e("AuthRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            val errorMsg = "注册异常: ${e.message}"
            android.util.Log.e("AuthRepository", errorMsg, e)
            Result.failure(e)
        }
    }
    
    /**
     * 发送验证码
     * 非空的可选字段一并提交
     */
    suspend fun sendVerificationCode(email: String, username: String = "", wechat: String = "", password: String = "", referralCode: String = ""): Result<String> {
        return try {
            val params = mutableMapOf<String, String>("email" to email)
            if (username.isNotEmpty()) params["username"] = username
            if (wechat.isNotEmpty()) params["wechat"] = wechat
            if (password.isNotEmpty()) params["password"] = password
            if (referralCode.isNotEmpty()) params["referral_code"] = referralCode
            
            val response = authApiService.sendVerificationCode(params)
            if (response.isSuccessful) {
                val jsonResponse = response.body()
                // A null body also lands in the else branch, where the safe call yields the
                // generic failure text.
                if (jsonResponse != null && jsonResponse.get("success")?.asBoolean == true) {
                    val message = jsonResponse.get("message")?.asString ?: "验证码已发送"
                    Result.success(message)
                } else {
                    val errorMsg = jsonResponse?.get("error")?.asString ?: "发送验证码失败"
                    Result.failure(Exception(errorMsg))
                }
            } else {
                // Unlike messageResult, a non-2xx reply here reports only the status text.
                Result.failure(Exception("发送验证码失败: ${response.message()}"))
            }
        } catch (e: Exception) {
            // No logging on this path, unlike login and register.
            Result.failure(e)
        }
    }
    
    /**
     * 发送密码重置邮件
     */
    suspend fun sendPasswordResetEmail(email: String): Result<String> =
        messageResult("重置邮件已发送，请查收邮箱", "发送重置邮件失败") {
            // The literal texts passed above are the fallbacks messageResult uses when the reply
            // omits "message" or "error".
            authApiService.sendPasswordResetEmail(mapOf("email" to email))
        }

    /**
     * 重置密码（uid 和 token 来自邮件中的重置链接）
     */
    suspend fun resetPassword(uid: String, token: String, newPassword: String): Result<String> =
        messageResult("密码已重置，请使用新密码登录", "重置密码失败") {
            // The uid and token are sent back unchanged under the keys the server expects, beside
            // new_password.
            authApiService.resetPassword(mapOf("uid" to uid, "token" to token, "new_password" to newPassword))
        }

    /**
     * Success needs a 2xx reply whose body carries "success": true, as for the verification code.
     */
    private suspend fun messageResult(
        successText: String,
        failureText: String,
        call: suspend () -> Response<JsonObject>
    ): Result<String> {
        // Retrofit gives a null body() for a non-2xx reply, so in that case the fallback is always
        // used. For example, a 400 with status text "Bad Request" from sendPasswordResetEmail
        // yields "发送重置邮件失败: Bad Request". The "error" key is read only from a 2xx body whose
        // success is not true.
        return try {
            val response = call()
            val jsonResponse = response.body()
            // Inside this branch jsonResponse is known to be non-null, because the condition
            // already dereferenced it.
            if (response.isSuccessful && jsonResponse?.get("success")?.asBoolean == true) {
                Result.success(jsonResponse.get("message")?.asString ?: successText)
            } else {
                val errorMsg = jsonResponse?.get("error")?.asString ?: "$failureText: ${response.message()}"
                android.util.Log.e("AuthRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 刷新令牌 - Django暂不支持refresh token
     */
    suspend fun refreshToken(refreshToken: String): Result<String> {
        // Makes no network call and returns failure for every input.
        return Result.failure(Exception("Django Token认证不支持refresh token"))
    }
    
    /**
     * 游客登录
     * 使用设备ID自动登录
     */
    suspend fun guestLogin(deviceId: String): Result<AuthResponse> {
        // Follows the same save-on-2xx-with-body flow as login, but identifies the user only by
        // device_id.
        return try {
            android.util.Log.d("AuthRepository", "🎯 开始游客登录请求: deviceId=$deviceId")
            val response = authApiService.guestLogin(
                mapOf("device_id" to deviceId)
            )
            android.util.Log.d("AuthRepository", "游客登录响应: code=${response.code()}, isSuccessful=${response.isSuccessful}")
            
            if (response.isSuccessful) {
                response.body()?.let { authResponse ->
                    android.util.Log.d("AuthRepository", "✅ 游客登录成功，保存会话: userId=${authResponse.user_id}, username=${authResponse.username}")
                    // 保存用户会话
                    userPreferencesRepository.saveUserSession(
                        accessToken = authResponse.token,
                        refreshToken = "", // Django暂不支持refresh token
                        userId = authResponse.user_id.toString(),
                        username = authResponse.username,
                        userType = authResponse.email // 使用email作为userType
                    )
                    android.util.Log.d("AuthRepository", "游客会话已保存")
                    Result.success(authResponse)
                } ?: run {
                    android.util.Log.e("AuthRepository", "❌ 游客登录响应为空")
                    Result.failure(Exception("游客登录响应为空"))
                }
            } else {
                val errorMsg = "游客登录失败: ${response.message()}"
                android.util.Log.e("AuthRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            val errorMsg = "❌ 游客登录异常: ${e.message}"
            android.util.Log.e("AuthRepository", errorMsg, e)
            Result.failure(e)
        }
    }
    
    /**
     * 登出
     */
    suspend fun logout(): Result<Unit> {
        return try {
            // 调用服务器登出接口（带上当前 token，服务器才能注销它）
            authApiService.logout(userPreferencesRepository.getAccessToken()?.let { "Token $it" })
            
            // 清除本地用户会话
            userPreferencesRepository.clearUserSession()
            Result.success(Unit)
        } catch (e: Exception) {
            // 即使发生异常，也清除本地数据
            userPreferencesRepository.clearUserSession()
            Result.success(Unit)
        }
    }
    
    /**
     * 检查是否已登录
     */
    suspend fun isLoggedIn(): Boolean {
        // A missing or empty stored token both count as logged out; the token is not checked with
        // the server.
        return userPreferencesRepository.getAccessToken()?.isNotEmpty() ?: false
    }
    
    /**
     * 获取用户信息
     */
    fun getUserInfo() = userPreferencesRepository.getUserInfo()
}
