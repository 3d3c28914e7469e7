/*
 * Ends loading, sends onError a network-error message with the exception text, then logs the
 * exception.
 */
package com.galridor.android.ui.podcast

import android.util.Log

/**
 * 处理网络错误
 */
fun onEpisodesError(
    onLoading: (Boolean) -> Unit,
    onError: (String) -> Unit,
    e: Exception
): Int {
    onLoading(false)
    onError("网络错误: ${e.message}")
    return Log.e("PodcastScreen", "❌ 加载播客失败", e)
}
