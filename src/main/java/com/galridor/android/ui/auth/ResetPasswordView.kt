/*
 * Two password-recovery forms built on one private wrapper. The forgot form asks the view model to
 * email a reset link for the typed address. The reset form checks that the two new passwords
 * match, then sends the link's uid and token with the new password. PasswordForm clears old
 * view-model messages on entry and shows the current error or success text. Back and done both go
 * through one close lambda, which clears both messages before onDismiss.
 */
package com.galridor.android.ui.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * 找回密码：输入注册邮箱，服务器发送带重置链接的邮件
 */
@Composable
fun ForgotPasswordView(authViewModel: AuthViewModel, onDismiss: () -> Unit) {
    var email by remember { mutableStateOf("") }
    PasswordForm("找回密码", "发送重置邮件", authViewModel, onDismiss,
        onSubmit = { authViewModel.sendPasswordResetEmail(email) }) {
        AuthTextField(email, { email = it }, "注册邮箱")
    }
}

/**
 * 重置密码：由邮件中的 galridor://reset-password?uid=&token= 链接打开，设置新密码
 */
@Composable
fun ResetPasswordView(uid: String, token: String, authViewModel: AuthViewModel, onDismiss: () -> Unit) {
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Set only on submit, so the warning stays after the fields are edited until the next submit;
    // two empty fields count as matching, so the request is still sent.
    var mismatch by remember { mutableStateOf(false) }
    PasswordForm("重置密码", "确认重置", authViewModel, onDismiss, onSubmit = {
        mismatch = newPassword.value != confirmPassword.value
        if (!mismatch) authViewModel.resetPassword(uid, token, newPassword.value)
    }) {
        // Each field remembers its own show-password flag, so revealing one does not reveal the
        // other.
        AuthTextField(newPassword.value, PasswordChangeHandler(newPassword), "新密码", showPassword = remember { mutableStateOf(false) })
        AuthTextField(confirmPassword.value, PasswordChangeHandler(confirmPassword), "确认新密码", showPassword = remember { mutableStateOf(false) })
        if (mismatch) AuthMessages("两次输入的密码不一致")
    }
}

/**
 * Shows the view model's messages; once the call has succeeded the action button becomes "完成".
 */
@Composable
private fun PasswordForm(
    title: String,
    actionLabel: String,
    authViewModel: AuthViewModel,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
    fields: @Composable ColumnScope.() -> Unit
) {
    val uiState by authViewModel.uiState.collectAsState()
    // Messages left by another screen are not this form's.
    LaunchedEffect(Unit) {
        authViewModel.clearErrorMessage()
        authViewModel.clearSuccessMessage()
    }
    val close = {
        authViewModel.clearErrorMessage()
        authViewModel.clearSuccessMessage()
        onDismiss()
    }
    BackHandler(onBack = close)
    AuthFormScaffold(title = title, onBack = close) {
        fields()
        AuthMessages(uiState.errorMessage, uiState.successMessage)
        // After success the action button is replaced by a done button, so the same request cannot
        // be sent again from this form.
        if (uiState.successMessage != null) {
            AuthButton("完成", onClick = close)
        } else {
            AuthButton(actionLabel, onClick = onSubmit, isLoading = uiState.isLoading)
        }
    }
}
