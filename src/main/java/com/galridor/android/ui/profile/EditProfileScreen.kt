/*
 * Builds the edit-profile sheet and the pieces the account sheets share. These are a labelled
 * single-line field bound to a caller-owned MutableState, a full-width button that shows a spinner
 * while loading, and a result dialog whose close paths all call one onClose. EditProfileScreen
 * seeds its two fields from the given values. Saving sends the trimmed username and email, with
 * the token, to updateProfile. The response or error then goes to handlers that receive the
 * loading setter and an alert result handler.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.ApiConfig
import kotlinx.coroutines.launch

/**
 * 编辑资料底部面板：修改用户名和邮箱
 */
@Composable
fun EditProfileScreen(
    username: String,
    email: String,
    getAccessToken: () -> String?,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no key, so the fields take username and email only on first composition. Later
    // parameter changes don't reset them while the sheet stays composed.
    val newUsername = remember { mutableStateOf(username) }
    val newEmail = remember { mutableStateOf(email) }
    val isLoading = remember { mutableStateOf(false) }
    val showAlert = remember { mutableStateOf(false) }
    val alertMessage = remember { mutableStateOf("") }
    val isSuccess = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "编辑资料",
            color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        AccountTextField("用户名", newUsername, !isLoading.value, EditProfileScreenLabels.usernamePlaceholder)
        AccountTextField("邮箱", newEmail, !isLoading.value, EditProfileScreenLabels.emailPlaceholder)
        // Only the username must be non-blank. An empty email still allows saving.
        AccountSheetButton(
            label = "保存",
            color = Color(0xFF1DB954),
            enabled = newUsername.value.isNotBlank(),
            isLoading = isLoading.value,
            onClick = {
                val token = getAccessToken() ?: run { ResultHandler(isSuccess, alertMessage, showAlert)(false, "未登录"); return@AccountSheetButton }
                val onLoading = LoadingSetter(isLoading)
                val onResult = ResultHandler(isSuccess, alertMessage, showAlert)
                onLoading(true)
                scope.launch {
                    // Values are trimmed at send time only; the fields keep what the user typed.
                    // For example, " alice " is sent as "alice".
                    try {
                        val response = ApiConfig.accountApiService.updateProfile(
                            "Token $token",
                            mapOf("username" to newUsername.value.trim(), "email" to newEmail.value.trim())
                        )
                        handleSaveResponse(onLoading, response, onResult)
                    } catch (e: Exception) {
                        handleSaveError(onLoading, onResult, e)
                    }
                }
            }
        )
    }

    if (showAlert.value) {
        AccountResultAlert(
            message = alertMessage.value,
            onClose = AlertDismiss(onSuccess, onDismiss, showAlert, isSuccess),
            confirmLabel = EditProfileScreenLabels.confirmLabel,
            title = EditProfileScreenLabels.alertTitle
        )
    }
}

/**
 * 账户面板底部的主按钮：请求进行中显示转圈
 */
@Composable
internal fun AccountSheetButton(label: String, color: Color, enabled: Boolean, isLoading: Boolean, onClick: () -> Unit) {
    // The button is disabled during a request, whatever enabled says, so it can't be clicked
    // twice.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(25.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color)
    ) {
        // The spinner replaces the label inside the same 48dp-high button, so the layout doesn't
        // shift.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(label, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * 账户面板的结果提示框；任何关闭方式都走 onClose
 */
@Composable
internal fun AccountResultAlert(
    message: String,
    onClose: () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit,
    title: @Composable () -> Unit
) {
    // A back press or an outside tap calls the same onClose as the confirm button, so every close
    // takes one path.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose, content = confirmLabel) },
        title = title,
        text = { Text(message, color = Color.White.copy(0.9f)) },
        containerColor = Color(0xFF1A1A1A)
    )
}

/**
 * 账户面板里带标题的输入框
 */
@Composable
internal fun AccountTextField(
    label: String,
    value: MutableState<String>,
    enabled: Boolean,
    placeholder: @Composable () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, color = Color.White.copy(0.7f), fontSize = 12.sp)
        // Edits are written straight into the caller's state without filtering, so the caller
        // reads the current text from that same object.
        OutlinedTextField(
            value = value.value,
            onValueChange = { value.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            placeholder = placeholder,
            singleLine = true,
            colors = accountTextFieldColors(),
            shape = RoundedCornerShape(12.dp)
        )
    }
}

/**
 * Shared styling: a green cursor and focused border. The disabled container (5% white) is dimmer
 * than the enabled one (10%).
 */
@Composable
private fun accountTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
    focusedContainerColor = Color.White.copy(0.1f),
    unfocusedContainerColor = Color.White.copy(0.1f),
    disabledContainerColor = Color.White.copy(0.05f),
    cursorColor = Color(0xFF1DB954),
    focusedBorderColor = Color(0xFF1DB954),
    unfocusedBorderColor = Color.White.copy(0.2f)
)
