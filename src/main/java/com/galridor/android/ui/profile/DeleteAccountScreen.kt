/*
 * Builds the delete-account sheet body. The red button enables only when the typed text is exactly
 * DELETE. Pressing it reads the access token and sends deleteAccount with it from a coroutine tied
 * to this composition. The response or exception goes to shared handlers, which are given the
 * loading setter and a result setter built from the alert states. The alert then shows until
 * DeleteAccountDismissAction closes it.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * 删除账户底部面板：输入 DELETE 后才能删除
 */
@Composable
fun DeleteAccountScreen(
    getAccessToken: () -> String?,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit
) {
    // The DELETE check is exact and case-sensitive, with no trimming, so "delete" or "DELETE "
    // leaves the button disabled.
    val confirmText = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val showAlert = remember { mutableStateOf(false) }
    val alertMessage = remember { mutableStateOf("") }
    // Kept apart from the message so the dismiss action receives the outcome together with both
    // onSuccess and onDismiss.
    val isSuccess = remember { mutableStateOf(false) }
    // This scope is cancelled when the sheet leaves composition, which also cancels an in-flight
    // delete request.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.Warning, null, modifier = Modifier.size(32.dp), tint = Color.Red)
        Text("删除账户", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(
            "此操作将永久删除您的账户及所有数据，且无法恢复。请输入 DELETE 确认。",
            color = Color.White.copy(0.7f), fontSize = 13.sp
        )
        // The field is disabled while loading, so the confirmation text can't change during a
        // request.
        AccountTextField("确认", confirmText, !isLoading.value, DeleteAccountScreenLabels.confirmPlaceholder)
        AccountSheetButton(
            label = "永久删除",
            color = Color.Red,
            enabled = confirmText.value == "DELETE",
            isLoading = isLoading.value,
            onClick = {
                val onResult = DeleteAccountResultSetter(isSuccess, alertMessage, showAlert)
                val token = getAccessToken() ?: run { onResult(false, "未登录"); return@AccountSheetButton }
                val onLoading = LoadingStateSetter(isLoading)
                onLoading(true)
                scope.launch {
                    // Loading is switched on before launch so the spinner shows at once. Both the
                    // response handler and the failure handler receive onLoading. With no token,
                    // the result is reported before this point and loading is never set.
                    try {
                        // The token goes in a "Token <value>" authorization form.
                        val response = ApiConfig.accountApiService.deleteAccount("Token $token")
                        handleDeleteAccountResponse(onLoading, response, onResult)
                    } catch (e: Exception) {
                        handleDeleteAccountFailure(onLoading, onResult, e)
                    }
                }
            }
        )
    }

    // The alert stays up until its close action changes showAlert. Every dialog close path calls
    // that action.
    if (showAlert.value) {
        AccountResultAlert(
            message = alertMessage.value,
            onClose = DeleteAccountDismissAction(onSuccess, onDismiss, showAlert, isSuccess),
            confirmLabel = DeleteAccountScreenLabels.confirmLabel,
            title = DeleteAccountScreenLabels.alertTitle
        )
    }
}
