package com.galridor.android.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * 注册第一步：用户名、微信号、密码（两次）、邀请码（选填）
 */
@Composable
fun RegisterBasicInfoScreen(
    onNext: (username: String, wechat: String, password: String, confirmPassword: String, referralCode: String) -> Unit,
    onBackToWelcome: () -> Unit
) {
    var username by remember { mutableStateOf("") }
    var wechat by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var referralCode by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val showPassword = remember { mutableStateOf(false) }

    AuthFormScaffold(title = "注册", onBack = onBackToWelcome) {
        AuthTextField(username, { username = it }, "用户名")
        AuthTextField(wechat, { wechat = it }, "微信号")
        AuthTextField(password, { password = it }, "密码", showPassword = showPassword)
        AuthTextField(confirmPassword, { confirmPassword = it }, "确认密码", showPassword = showPassword)
        AuthTextField(referralCode, { referralCode = it }, "邀请码（选填）")
        AuthMessages(errorMessage)
        AuthButton("下一步", onClick = {
            errorMessage = when {
                username.isBlank() || wechat.isBlank() || password.isBlank() -> "用户名、微信号和密码不能为空"
                password != confirmPassword -> "两次输入的密码不一致"
                else -> null
            }
            if (errorMessage == null) onNext(username, wechat, password, confirmPassword, referralCode)
        })
    }
}
