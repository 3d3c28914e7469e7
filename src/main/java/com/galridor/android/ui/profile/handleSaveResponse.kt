/*
 * Turns a Retrofit save response into a single onResult call after clearing loading: a 2xx counts
 * as success only when its success field is true, a 400 reads an error field from the error body,
 * and any other code reports the status.
 */
package com.galridor.android.ui.profile

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Response

internal suspend fun handleSaveResponse(
    onLoading: (Boolean) -> Unit,
    response: Response<JsonObject>,
    onResult: (Boolean, String) -> Unit
) {
    onLoading(false)
    if (response.isSuccessful) {
        val body = response.body()
        // A missing body or success field falls through to the failure branch.
        if (body?.get("success")?.asBoolean == true) {
            val message = body.get("message")?.asString ?: "保存成功"
            Log.d("EditProfile", "✅ 资料更新成功")
            onResult(true, message)
        } else {
            val error = body?.get("error")?.asString ?: "保存失败"
            onResult(false, error)
        }
    } else if (response.code() == 400) {
        val errorBody = response.errorBody()?.string()
        val errorMessage = try {
            val json = JsonParser.parseString(errorBody).asJsonObject
            json.get("error")?.asString ?: "请求失败"
        } catch (e: Exception) { "请求失败，请重试" }
        onResult(false, errorMessage)
    } else {
        onResult(false, "保存失败: ${response.code()}")
    }
}
