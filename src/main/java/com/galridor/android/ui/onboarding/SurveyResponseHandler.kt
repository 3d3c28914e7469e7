package com.galridor.android.ui.onboarding

import android.util.Log

import com.google.gson.JsonObject

import retrofit2.Response

/**
 * Reports success only when the HTTP call succeeded and the body carries `"success": true`.
 */
internal fun handleSurveyResponse(
    response: Response<JsonObject>,
    source: String,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    if (response.isSuccessful) {
        val body = response.body()
        // A missing body or a missing or non-true success field counts as failure.
        if (body != null && body.get("success")?.asBoolean == true) {
            Log.d("OnboardingSurvey", "✅ 问卷提交成功: $source")
            onSuccess()
        } else {
            onError("提交失败，请重试")
        }
    } else {
        // Non-2xx responses put the HTTP status code in the message.
        onError("提交失败: ${response.code()}")
    }
}
