package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

public fun applySearchError(e: Exception, errorMessage: MutableState<String?>, isLoading: MutableState<Boolean>) {
    var temp: String;
    // Host-resolution failure is checked before timeout; both are case-sensitive substring
    // matches.
    if ((e.message?.contains("Unable to resolve host") ?: false)) {
        temp = "网络连接失败，请检查网络设置";
    } else {
        if ((e.message?.contains("timeout") ?: false)) {
            temp = "连接超时，请稍后重试";
        } else {
            // A null message falls back to fixed text.
            temp = e.message ?: "搜索失败";
        }
    };

    var errorMsg = temp;
    errorMessage.value = errorMsg;
    isLoading.value = false;
}
