package com.galridor.android.ui.profile

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Response

/**
 * 处理密码修改响应
 */
internal fun handleChangePasswordResponse(
    onLoading: (Boolean) -> Unit,
    response: Response<JsonObject>,
    onResult: (Boolean, String) -> Unit
) {
    // Loading ends before the outcome is reported, on every path.
    onLoading(false)
    if (response.isSuccessful()) {
        val body = response.body()
        val success = body?.get("success")
        // A missing or false "success" field counts as failure even on a 2xx status.
        if (body != null && success != null && success.asBoolean) {
            val message = body?.get("message")?.asString ?: "密码修改成功"
            Log.d("ChangePassword", "✅ 密码修改成功")
            onResult(true, message)
        } else {
            val error = body?.get("error")?.asString ?: "操作失败"
            onResult(false, error)
        }
    } else if (response.code() == 400) {
        val errorBody = response.errorBody()?.string()
        // A 400 body that cannot be parsed as a JSON object gets a generic retry message.
        val message = try {
            val json = JsonParser.parseString(errorBody).asJsonObject
            json.get("error")?.asString ?: "请求失败"
        } catch (e: Exception) {
            "请求失败，请重试"
        }
        onResult(false, message)
    } else {
        // Other statuses include the code, e.g. 500 gives "操作失败: 500".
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
        // A missing has_password field is read as no password set.
        val hasPassword = response.body()?.get("has_password")?.asBoolean ?: false
        Log.d("ChangePassword", "✅ 检查密码: hasPassword=$hasPassword")
        onResult(hasPassword)
    } else {
        Log.e("ChangePassword", "检查密码失败: ${response.code()}")
        // Request failures report false, the same as having no password.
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
    Log.e("ChangePassword", "❌ 检查密码异常", e)
    onResult(false)
}
