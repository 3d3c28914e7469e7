/*
 * Reports an exception's message, or a fixed fallback text when null.
 */
package com.galridor.android.ui.profile

internal fun checkForUpdateFailure(onError: (String) -> Unit, e: Exception) {
    onError(e.message ?: "未知错误")
}
