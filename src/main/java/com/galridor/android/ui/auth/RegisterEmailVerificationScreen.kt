package com.galridor.android.ui.auth

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * 注册第二步：邮箱 + 验证码。注册成功后 AuthViewModel 自动登录，
 * RegisterScreen 观察到 isLoggedIn 后调用 onRegisterSuccess，这里不再调用。
 */
@Composable
fun RegisterEmailVerificationScreen(
    username: String,
    wechat: String,
    password: String,
    referralCode: String,
    onRegisterSuccess: () -> Unit,
    onBackToBasicInfo: () -> Unit,
    authViewModel: AuthViewModel
) {
    var email by remember { mutableStateOf("") }
    var verificationCode by remember { mutableStateOf("") }
    val uiState by authViewModel.uiState.collectAsState()

    AuthFormScaffold(title = "验证邮箱", onBack = onBackToBasicInfo) {
        Text("验证码将发送到你的邮箱", color = Color.White.copy(0.6f))
        AuthTextField(email, { email = it }, "邮箱")
        Row(verticalAlignment = Alignment.CenterVertically) {
            AuthTextField(verificationCode, { verificationCode = it }, "验证码", modifier = Modifier.weight(1f))
            TextButton(
                onClick = { authViewModel.sendVerificationCode(email, username, wechat, password, referralCode) },
                enabled = !uiState.isLoading
            ) {
                Text("发送验证码", color = GalriDorGreen)
            }
        }
        AuthMessages(uiState.errorMessage, uiState.successMessage)
        AuthButton("注册", onClick = {
            authViewModel.clearSuccessMessage()
            authViewModel.register(username, email, password, verificationCode, wechat, referralCode)
        }, isLoading = uiState.isLoading)
    }
}
