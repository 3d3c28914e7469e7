package com.galridor.android.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val GalriDorGreen = Color(0xFF1DB954)

/**
 * 登录/注册表单页：黑色背景、返回按钮、标题，内容可滚动
 */
@Composable
internal fun AuthFormScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LoginBackButtonContent(onBack)
            Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/**
 * 表单输入框；传入 showPassword 时作为密码框，带显示/隐藏按钮
 */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    showPassword: MutableState<Boolean>? = null
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (showPassword == null || showPassword.value) VisualTransformation.None
            else PasswordVisualTransformation(),
        trailingIcon = showPassword?.let { { PasswordVisibilityButton(it) } },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
            focusedContainerColor = Color.White.copy(0.1f),
            unfocusedContainerColor = Color.White.copy(0.1f),
            cursorColor = GalriDorGreen,
            focusedBorderColor = GalriDorGreen,
            unfocusedBorderColor = Color.White.copy(0.2f),
            focusedLabelColor = GalriDorGreen,
            unfocusedLabelColor = Color.White.copy(0.6f)
        ),
        shape = RoundedCornerShape(12.dp),
        modifier = modifier.fillMaxWidth()
    )
}

/**
 * 绿色主按钮；加载中显示进度圈
 */
@Composable
internal fun AuthButton(text: String, onClick: () -> Unit, isLoading: Boolean = false) {
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(25.dp),
        colors = ButtonDefaults.buttonColors(containerColor = GalriDorGreen, contentColor = Color.Black)
    ) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black)
        } else {
            Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * 错误（红色）或提示（绿色）文字
 */
@Composable
internal fun AuthMessages(errorMessage: String?, successMessage: String? = null) {
    errorMessage?.let { Text(it, color = Color(0xFFFF5252), fontSize = 14.sp) }
    successMessage?.let { Text(it, color = GalriDorGreen, fontSize = 14.sp) }
}

/**
 * 错误提示弹窗；确定或点击外部都会清除错误
 */
@Composable
internal fun AuthErrorDialog(message: String, authViewModel: AuthViewModel) {
    AlertDialog(
        onDismissRequest = ClearErrorMessageHandler(authViewModel),
        title = { Text("提示") },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = ClearErrorMessageHandler(authViewModel)) { Text("确定") }
        }
    )
}
