/*
 * Clears loading, reports failure with the exception's message, and returns the Int from Log.e.
 */
package com.galridor.android.ui.profile

import android.util.Log

internal suspend fun handleSaveError(
    onLoading: (Boolean) -> Unit,
    onResult: (Boolean, String) -> Unit,
    e: Exception
): Int {
    onLoading(false)
    onResult(false, "网络错误: ${e.message}")
    return Log.e("EditProfile", "❌ 更新失败", e)
}
