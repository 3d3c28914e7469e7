/*
 * A no-argument function object that adds one to a shared counter state on each call and logs it,
 * so code observing the counter sees a new value every time.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.MutableState

private class CacheRefreshListener(
    private val cacheRefreshTriggerState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        cacheRefreshTriggerState.value = cacheRefreshTriggerState.value + 1
        Log.d("VideoDetail", "✅ 音频下载完成，触发缓存状态刷新")
    }
}
