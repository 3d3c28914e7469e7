/*
 * Reports a thrown delete-account error: it clears loading, sends a failure result with the
 * exception message, and then logs it.
 */
package com.galridor.android.ui.profile

import android.util.Log

/**
 * 处理删除账户失败
 */
internal fun handleDeleteAccountFailure(
    onLoading: (Boolean) -> Unit,
    onResult: (Boolean, String) -> Unit,
    e: Exception
) {
    onLoading(false)
    onResult(false, "网络错误: ${e.message}")
    Log.e("DeleteAccount", "❌ 删除账户失败", e)
}
