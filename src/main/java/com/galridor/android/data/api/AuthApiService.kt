package com.galridor.android.data.api

import com.galridor.android.data.model.AuthResponse
import com.galridor.android.data.model.LoginRequest
import com.galridor.android.data.model.RegisterRequest
import com.google.gson.JsonObject

import retrofit2.Response
import retrofit2.http.Body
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
    suspend fun logout(): Response<JsonObject>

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
}
