/*
 * Passes the exception's message to onError, then logs the failure with its stack trace and
 * returns Log.e's result.
 */
package com.galridor.android.ui.onboarding

import android.util.Log

internal fun handleSurveyFailure(onError: (String) -> Unit, e: Exception): Int {
    onError("网络错误: ${e.message}")
    return Log.e("OnboardingSurvey", "❌ 提交失败", e)
}
