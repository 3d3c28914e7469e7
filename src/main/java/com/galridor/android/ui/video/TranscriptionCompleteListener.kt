package com.galridor.android.ui.video

import android.util.Log
import androidx.compose.runtime.MutableState
import com.galridor.android.ui.video.subtitle.Subtitle

private class TranscriptionCompleteListener(
    private val subtitlesDelegate: MutableState<List<Subtitle>>,
    private val isTranscribingDelegate: MutableState<Boolean>,
    private val transcriptionProgressDelegate: MutableState<Double>,
    private val transcriptionStageDelegate: MutableState<String>,
    private val currentDatabaseIdDelegate: MutableState<String?>,
    private val cacheRefreshTriggerDelegate: MutableState<Int>
) : (List<Subtitle>, Int) -> Unit {
    /**
     * The Int database id is stored as its decimal string, for example 42 becomes "42". Progress
     * returns to 0.0 and the stage to empty, the same idle values the error path uses.
     */
    override fun invoke(newSubtitles: List<Subtitle>, databaseId: Int) {
        // ✅ 字幕赋值
        subtitlesDelegate.value = newSubtitles

        // ✅ 更新状态
        isTranscribingDelegate.value = false
        transcriptionProgressDelegate.value = 0.0
        transcriptionStageDelegate.value = ""

        // ✅ 更新currentDatabaseId
        currentDatabaseIdDelegate.value = databaseId.toString()
        Log.d("VideoDetail", "✅ 本地转录完成，更新currentDatabaseId: $databaseId")

        // ✅ 触发缓存状态刷新
        cacheRefreshTriggerDelegate.value = cacheRefreshTriggerDelegate.value + 1
        Log.d("VideoDetail", "✅ 触发缓存状态刷新")
    }
}
