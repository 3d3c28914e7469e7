/*
 * Waits 800 milliseconds and then hides the play/pause icon; if the calling coroutine is cancelled
 * during the delay, the icon stays visible.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hidePlayPauseIconAfterDelay(
    showPlayPauseIconState: MutableState<Boolean>
) {
    delay(800) // 800ms 后隐藏播放/暂停图标
    showPlayPauseIconState.value = false
}
