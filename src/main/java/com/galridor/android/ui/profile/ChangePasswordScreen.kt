/*
 * Shows a bottom panel that either sets a first password or changes an existing one, and picks the
 * form by asking the account service whether a password already exists. On first composition a
 * background check writes hasPassword and clears isChecking through HasPasswordCallback, and a
 * spinner shows until then. Submitting calls changePassword on the IO dispatcher. Its response
 * handlers switch back to the main thread, clear the loading flag through LoadingCallback and pass
 * the outcome and a message to ResultCallback. That callback opens the dialog, and closing the
 * dialog goes through AlertDismissCallback. All screen state lives in remembered MutableState
 * values that these callback classes write.
 */
package com.galridor.android.ui.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.ApiConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * 修改/设置密码底部面板
 * 有密码时显示当前密码+新密码+确认，无密码时显示新密码+确认
 */
@Composable
fun ChangePasswordScreen(
    getAccessToken: () -> String?,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit
) {
    // isChecking starts true, so the form stays hidden until the has-password check reports back.
    // hasPassword defaults to false, which means the set-password form.
    val isChecking = remember { mutableStateOf(true) }
    val hasPassword = remember { mutableStateOf(false) }
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val showAlert = remember { mutableStateOf(false) }
    val alertMessage = remember { mutableStateOf("") }
    // isSuccess holds the outcome of the latest submission. AlertDismissCallback reads it when the
    // dialog closes to decide whether to leave the screen.
    val isSuccess = remember { mutableStateOf(false) }

    // 检查是否有密码
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once each time the panel enters composition. With no
        // token, the callback is invoked at once with false.
        checkHasPassword(getAccessToken, HasPasswordCallback(hasPassword, isChecking))
    }

    // This is recomputed on every recomposition from the current field values. For example, with
    // no existing password, new "abc123" and confirm "abc123" pass, but "abc12" fails the
    // six-character minimum. With an existing password, an old password of only spaces fails
    // isNotBlank. Length counts Kotlin string characters, and the comparison is exact with no
    // trimming.
    val canSubmit = if (hasPassword.value) {
        oldPassword.value.isNotBlank() &&
            newPassword.value.length >= 6 &&
            newPassword.value == confirmPassword.value
    } else {
        newPassword.value.length >= 6 &&
            newPassword.value == confirmPassword.value
    }

    // The panel is 520dp tall when the extra current-password field is shown, and 420dp otherwise.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (hasPassword.value) 520.dp else 420.dp)
            .background(Color.Black)
    ) {
        if (isChecking.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF1DB954)
            )
        } else {
            // The column repeats the same height switch as the outer box, so both change together
            // when hasPassword resolves.
            Column(
                modifier = Modifier.fillMaxWidth().height(
                    if (hasPassword.value) 520.dp else 420.dp
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部拖动条
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Box(modifier = Modifier.width(40.dp).height(5.dp)
                        .background(Color.White.copy(0.3f), RoundedCornerShape(3.dp)))
                }

                // 标题
                Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Lock, null, modifier = Modifier.size(28.dp),
                        tint = Color(0xFF1DB954))
                    Text(
                        text = if (hasPassword.value) "修改密码" else "设置密码",
                        color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = if (hasPassword.value) "输入当前密码和新密码" else "为您的账户设置密码",
                        color = Color.White.copy(0.6f), fontSize = 12.sp
                    )
                }

                // 输入框
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                        .padding(top = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 当前密码（有密码时显示）
                    if (hasPassword.value) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("当前密码", color = Color.White.copy(0.7f), fontSize = 12.sp)
                            // The field is disabled while a request is in flight. Its text is only
                            // read when the button is clicked, not sent as it is typed.
                            OutlinedTextField(
                                value = oldPassword.value, onValueChange = { oldPassword.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading.value,
                                placeholder = { Text("请输入当前密码", color = Color.White.copy(0.4f)) },
                                visualTransformation = PasswordVisualTransformation(),
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                    focusedContainerColor = Color.White.copy(0.1f),
                                    unfocusedContainerColor = Color.White.copy(0.1f),
                                    disabledContainerColor = Color.White.copy(0.05f),
                                    cursorColor = Color(0xFF1DB954),
                                    focusedBorderColor = Color(0xFF1DB954),
                                    unfocusedBorderColor = Color.White.copy(0.2f)
                                ), shape = RoundedCornerShape(12.dp)
                            )
                        }
                    }

                    // 新密码
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("新密码", color = Color.White.copy(0.7f), fontSize = 12.sp)
                        // The six-character hint here matches the length check in canSubmit.
                        // Changing one means changing the other.
                        OutlinedTextField(
                            value = newPassword.value, onValueChange = { newPassword.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isLoading.value,
                            placeholder = { Text("至少6个字符", color = Color.White.copy(0.4f)) },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                focusedContainerColor = Color.White.copy(0.1f),
                                unfocusedContainerColor = Color.White.copy(0.1f),
                                disabledContainerColor = Color.White.copy(0.05f),
                                cursorColor = Color(0xFF1DB954),
                                focusedBorderColor = Color(0xFF1DB954),
                                unfocusedBorderColor = Color.White.copy(0.2f)
                            ), shape = RoundedCornerShape(12.dp)
                        )
                    }

                    // 确认新密码
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("确认新密码", color = Color.White.copy(0.7f), fontSize = 12.sp)
                        // Confirmation must equal the new password character for character. Any
                        // difference keeps the submit button disabled.
                        OutlinedTextField(
                            value = confirmPassword.value, onValueChange = { confirmPassword.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isLoading.value,
                            placeholder = { Text("再次输入新密码", color = Color.White.copy(0.4f)) },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                focusedContainerColor = Color.White.copy(0.1f),
                                unfocusedContainerColor = Color.White.copy(0.1f),
                                disabledContainerColor = Color.White.copy(0.05f),
                                cursorColor = Color(0xFF1DB954),
                                focusedBorderColor = Color(0xFF1DB954),
                                unfocusedBorderColor = Color.White.copy(0.2f)
                            ), shape = RoundedCornerShape(12.dp)
                        )
                    }
                }

                Spacer(Modifier.height(20.dp))

                // 确认按钮
                Button(
                    onClick = {
                        changePassword(hasPassword.value, oldPassword.value, newPassword.value, getAccessToken,
                            LoadingCallback(isLoading),
                            ResultCallback(isSuccess, alertMessage, showAlert)
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 24.dp),
                    enabled = canSubmit && !isLoading.value,
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1DB954),
                        disabledContainerColor = Color(0xFF1DB954).copy(0.5f)
                    )
                ) {
                    // The button is enabled only when canSubmit is true and no request is running,
                    // so a second tap cannot start a parallel request. While loading, the check
                    // icon becomes a small spinner and the label changes.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        if (isLoading.value) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp),
                                color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Default.CheckCircle, null,
                                modifier = Modifier.size(15.dp),
                                tint = Color.White)
                        }
                        Text(
                            text = if (isLoading.value) "处理中..." else "确认",
                            color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // 弹窗
    if (showAlert.value) {
        // Both an outside tap or back press and the confirm button use AlertDismissCallback, so
        // the two paths behave the same. After a failure, closing only hides the dialog and leaves
        // the typed values in place for another try.
        AlertDialog(
            onDismissRequest = AlertDismissCallback(onSuccess, onDismiss, showAlert, isSuccess),
            confirmButton = {
                TextButton(onClick = AlertDismissCallback(onSuccess, onDismiss, showAlert, isSuccess)) { Text("确定") }
            },
            title = {
                Text("提示",
                    fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color.White)
            },
            text = {
                Text(alertMessage.value, color = Color.White.copy(0.9f))
            },
            containerColor = Color(0xFF1A1A1A)
        )
    }
}

/**
 * Sends the has-password request on a new IO coroutine and delivers the result on the main thread,
 * where the Compose state is written. A missing token reports false immediately on the calling
 * thread.
 */
private fun checkHasPassword(
    getAccessToken: () -> String?,
    onResult: (Boolean) -> Unit
) {
    val token = getAccessToken() ?: run { onResult(false); return }
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // The access token is sent in the authorization header in the form "Token <token>".
            val response = ApiConfig.accountApiService.checkHasPassword("Token $token")
            withContext(Dispatchers.Main) {
                // Any failed status, a missing body or an exception all resolve to false, which
                // also shows the set-password form.
                handleHasPasswordResponse(response, onResult)
            }
        } catch (e: Exception) {
            // Any exception from the request is logged and resolved on the main thread like a
            // failed response.
            withContext(Dispatchers.Main) { handleHasPasswordError(e, onResult) }
        }
    }
}

/**
 * When no token is available, a failure is reported without touching the loading flag. Otherwise
 * loading is set true before the coroutine starts, so the inputs and button disable at once.
 */
private fun changePassword(
    hasPassword: Boolean,
    oldPassword: String,
    newPassword: String,
    getAccessToken: () -> String?,
    onLoading: (Boolean) -> Unit,
    onResult: (Boolean, String) -> Unit
) {
    val token = getAccessToken() ?: run { onResult(false, "未登录"); return }
    onLoading(true)
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // new_password is always sent. old_password is added only for an account that already
            // has a password, so a first-time setup sends a single field.
            val body = mutableMapOf<String, String>("new_password" to newPassword)
            if (hasPassword) body["old_password"] = oldPassword

            val response = ApiConfig.accountApiService.changePassword("Token $token", body)
            withContext(Dispatchers.Main) {
                // The handler clears loading and reports the result. An exception thrown while it
                // reads the body also lands in the catch below.
                handleChangePasswordResponse(onLoading, response, onResult)
            }
        } catch (e: Exception) {
            // Network or parsing exceptions clear loading and report a failure with the exception
            // text, both on the main thread.
            withContext(Dispatchers.Main) { handleChangePasswordError(onLoading, onResult, e) }
        }
    }
}

/**
 * 处理密码修改响应
 */
internal fun handleChangePasswordResponse(
    onLoading: (Boolean) -> Unit,
    response: Response<JsonObject>,
    onResult: (Boolean, String) -> Unit
) {
    // Loading is cleared first, so every branch below leaves the form enabled again.
    onLoading(false)
    if (response.isSuccessful()) {
        val body = response.body()
        val success = body?.get("success")
        // Success requires a 2xx status, a non-null body and a success field that reads true. The
        // server's message is used when present, or the default text otherwise.
        if (body != null && success != null && success.asBoolean) {
            val message = body?.get("message")?.asString ?: "密码修改成功"
            Log.d("ChangePassword", "✅ 密码修改成功")
            onResult(true, message)
        } else {
            // A 2xx response without success true is treated as a failure, and the body's error
            // field is shown when it exists.
            val error = body?.get("error")?.asString ?: "操作失败"
            onResult(false, error)
        }
    } else if (response.code() == 400) {
        // For a 400, the error body is parsed as a JSON object and its error field is shown. If
        // parsing fails, for example on a null or non-object body, the catch supplies a retry
        // message.
        val errorBody = response.errorBody()?.string()
        val message = try {
            val json = JsonParser.parseString(errorBody).asJsonObject
            json.get("error")?.asString ?: "请求失败"
        } catch (e: Exception) {
            "请求失败，请重试"
        }
        onResult(false, message)
    } else {
        // Any other status is shown with its code; for example, a 500 yields the failure text
        // followed by 500.
        onResult(false, "操作失败: ${response.code()}")
    }
}

/**
 * 处理密码修改错误
 */
internal fun handleChangePasswordError(
    onLoading: (Boolean) -> Unit,
    onResult: (Boolean, String) -> Unit,
    e: Exception
) {
    // The message embeds e.message, which appears as "null" when the exception has none.
    onLoading(false)
    onResult(false, "网络错误: ${e.message}")
    Log.e("ChangePassword", "❌ 修改密码失败", e)
}

/**
 * 处理是否已设置密码响应
 */
internal fun handleHasPasswordResponse(
    response: Response<JsonObject>,
    onResult: (Boolean) -> Unit
) {
    if (response.isSuccessful()) {
        // A missing body or a missing has_password field both count as no password.
        val hasPassword = response.body()?.get("has_password")?.asBoolean ?: false
        Log.d("ChangePassword", "✅ 检查密码: hasPassword=$hasPassword")
        onResult(hasPassword)
    } else {
        Log.e("ChangePassword", "检查密码失败: ${response.code()}")
        onResult(false)
    }
}

/**
 * 处理是否已设置密码错误
 */
internal fun handleHasPasswordError(
    e: Exception,
    onResult: (Boolean) -> Unit
) {
    // The exception is logged with its stack trace before reporting no password.
    Log.e("ChangePassword", "❌ 检查密码异常", e)
    onResult(false)
}
