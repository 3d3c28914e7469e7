/*
 * Turns a delete-account HTTP response into a single onResult call. A 2xx reply counts as success
 * only when its JSON body has success set to true. A 400 reply takes the error field from the
 * error body, and any other code reports the status code.
 */
package com.galridor.android.ui.profile

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Response

/**
 * 处理删除账户的网络响应
 */
internal fun handleDeleteAccountResponse(
    onLoading: (Boolean) -> Unit,
    response: Response<JsonObject>,
    onResult: (Boolean, String) -> Unit
) {
    // Loading is cleared before any branch, so every outcome stops the spinner.
    onLoading(false)

    if (response.isSuccessful) {
        val body = response.body()
        if (body?.get("success")?.asBoolean == true) {
            val message = body.get("message")?.asString ?: "账户已删除"
            Log.d("DeleteAccount", "✅ 账户删除成功")
            onResult(true, message)
        } else {
            val error = body?.get("error")?.asString ?: "删除失败"
            onResult(false, error)
        }
    } else {
        if (response.code() == 400) {
            val errorBody = response.errorBody()?.string()
            val errorMsg = try {
                // A missing or non-object error body throws here and yields the retry message.
                JsonParser.parseString(errorBody).asJsonObject.get("error")?.asString ?: "请求失败"
            } catch (e: Exception) {
                "请求失败，请重试"
            }
            onResult(false, errorMsg)
        } else {
            onResult(false, "删除失败: ${response.code()}")
        }
    }
}
