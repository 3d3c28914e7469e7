package com.galridor.android.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 登录页：用户名或邮箱 + 密码；"忘记密码?" 打开找回密码视图
 */
@Composable
fun LoginScreen(
    authViewModel: AuthViewModel,
    onLoginSuccess: () -> Unit,
    onBackToWelcome: () -> Unit
) {
    val emailOrUsername = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val hasAttemptedLogin = remember { mutableStateOf(false) }
    val showResetPasswordView = remember { mutableStateOf(false) }
    val uiStateState = authViewModel.uiState.collectAsState()
    val uiState = uiStateState.value

    // Only a login started on this screen moves on.
    LaunchedEffect(uiState.isLoggedIn) {
        if (uiState.isLoggedIn && hasAttemptedLogin.value) onLoginSuccess()
    }

    if (showResetPasswordView.value) {
        ForgotPasswordView(authViewModel, onDismiss = { showResetPasswordView.value = false })
        return
    }

    AuthFormScaffold(title = "登录", onBack = onBackToWelcome) {
        AuthTextField(emailOrUsername.value, EmailOrUsernameChangeHandler(emailOrUsername), "用户名或邮箱")
        AuthTextField(password.value, PasswordChangeHandler(password), "密码", showPassword = showPassword)
        TextButton(onClick = ShowResetPasswordHandler(showResetPasswordView), modifier = Modifier.align(Alignment.End)) {
            Text("忘记密码?", color = GalriDorGreen)
        }
        Button(
            onClick = LoginClickHandler(
                canLogin = emailOrUsername.value.isNotBlank() && password.value.isNotBlank() && !uiState.isLoading,
                authViewModel = authViewModel,
                hasAttemptedLogin = hasAttemptedLogin,
                emailOrUsername = emailOrUsername,
                password = password
            ),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GalriDorGreen, contentColor = Color.Black),
            content = { LoginButtonContent(uiStateState) }
        )
    }

    uiState.errorMessage?.let { AuthErrorDialog(it, authViewModel) }
}
