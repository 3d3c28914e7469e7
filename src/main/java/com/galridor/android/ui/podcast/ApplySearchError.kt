/*
 * Maps a search exception to a user-facing message, stores it, and clears the loading flag.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

public fun applySearchError(e: Exception, errorMessage: MutableState<String?>, isLoading: MutableState<Boolean>) {
    val message: String
    // Checks run in order; a null message skips both and uses the fallback.
    if ((e.message?.contains("Unable to resolve host") ?: false)) {
        message = "网络连接失败，请检查网络设置"
    } else {
        if ((e.message?.contains("timeout") ?: false)) {
            message = "连接超时，请稍后重试"
        } else {
            message = e.message ?: "搜索失败"
        }
    }

    errorMessage.value = message
    isLoading.value = false
}
