/*
 * When invoked, this closes the video detail view by clearing its shared flag, and logs the
 * card-back flag, which it only reads and never changes.
 */
package com.galridor.android.ui.anki

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ReturnFromVideoAction(
    private val showCardBackState: State<Boolean>,
    private val showVideoDetailState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Log.d("AnkiReviewScreen", "⬅️ 从视频返回，showCardBack状态保持: ${showCardBackState.value}")
        // Composables reading this state recompose.
        showVideoDetailState.value = false
    }
}
