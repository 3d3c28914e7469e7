/*
 * A function object that receives a new subtitle list and an integer database id. It publishes the
 * subtitles and ends the transcribing state. Progress is reset to 0.0 and the stage to an empty
 * string, so the next run starts from zero. It then stores the id and increments the cache
 * counter, so observers recheck cache status.
 */
package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.ui.video.subtitle.Subtitle

private class TranscriptionCompleteListener(
    private val subtitlesState: MutableState<List<Subtitle>>,
    private val isTranscribingState: MutableState<Boolean>,
    private val transcriptionProgressState: MutableState<Double>,
    private val transcriptionStageState: MutableState<String>,
    private val currentDatabaseIdState: MutableState<String?>,
    private val cacheRefreshTriggerState: MutableState<Int>
) : (List<Subtitle>, Int) -> Unit {
    override fun invoke(newSubtitles: List<Subtitle>, databaseId: Int) {
        // ✅ 字幕赋值
        subtitlesState.value = newSubtitles

        // ✅ 更新状态
        isTranscribingState.value = false
        transcriptionProgressState.value = 0.0
        transcriptionStageState.value = ""

        // ✅ 更新currentDatabaseId
        currentDatabaseIdState.value = databaseId.toString()
        // The id is stored as text, so 42 becomes "42", because the state holds String?; this path
        // never sets it to null.
        Log.d("VideoDetail", "✅ 本地转录完成，更新currentDatabaseId: $databaseId")

        // ✅ 触发缓存状态刷新
        cacheRefreshTriggerState.value = cacheRefreshTriggerState.value + 1
        Log.d("VideoDetail", "✅ 触发缓存状态刷新")
    }
}
