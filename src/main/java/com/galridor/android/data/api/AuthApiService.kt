package com.galridor.android.data.api

import com.galridor.android.data.model.AuthResponse
import com.galridor.android.data.model.LoginRequest
import com.galridor.android.data.model.RegisterRequest
import com.google.gson.JsonObject

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 认证相关 API 接口
 */
interface AuthApiService {

    /**
     * 发送邮箱验证码
     */
    @POST("send-verification-code/")
    suspend fun sendVerificationCode(@Body request: Map<String, String>): Response<JsonObject>

    /**
     * 邮箱验证并完成注册
     */
    @POST("verify-email-and-register/")
    suspend fun register(@Body request: RegisterRequest): Response<JsonObject>

    /**
     * 用户登录
     */
    @POST("token/")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    /**
     * 用户登出
     */
    @POST("auth/logout/")
    suspend fun logout(@Header("Authorization") token: String?): Response<JsonObject>

    /**
     * 刷新 Token
     */
    @POST("refresh-token/")
    suspend fun refreshToken(@Body request: Map<String, String>): Response<JsonObject>

    /**
     * 游客登录
     */
    @POST("auth/guest/")
    suspend fun guestLogin(@Body request: Map<String, String>): Response<AuthResponse>

    /**
     * 发送密码重置邮件（邮件内含 galridor://reset-password?uid=&token= 链接）
     */
    @POST("send-password-reset-email/")
    suspend fun sendPasswordResetEmail(@Body request: Map<String, String>): Response<JsonObject>

    /**
     * 通过重置链接中的 uid 和 token 设置新密码
     */
    @POST("reset-password/")
    suspend fun resetPassword(@Body request: Map<String, String>): Response<JsonObject>
}
