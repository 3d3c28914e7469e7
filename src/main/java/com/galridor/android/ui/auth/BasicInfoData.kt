package com.galridor.android.ui.auth

// Basic info registration data
data class BasicInfoData(
    val username: String,
    val wechat: String,
    val password: String,
    val referralCode: String
)
