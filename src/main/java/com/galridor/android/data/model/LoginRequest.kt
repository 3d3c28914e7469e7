package com.galridor.android.data.model

/**
 * 登录请求：username 也可以是邮箱
 */
data class LoginRequest(
    val username: String,
    val password: String
)
