/*
 * Runs a local transcription for a podcast episode and mirrors its progress and result into
 * Compose states owned by the caller. invoke raises isTranscribing and hands
 * handleLocalTranscription the episode details plus four callbacks: progress, new subtitles, a
 * reset that takes a string, and a cache-trigger bump.
 */
package com.galridor.android.ui.video

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.galridor.android.ui.video.subtitle.Subtitle

/**
 * 本地转录状态变量集合
 */
internal class VideoDetailLocalTranscriptionAction(
    private val context: Context,
    private val podcastAudioUrl: String,
    private val episodeUuid: String,
    private val videoTitle: String,
    private val podcastSeriesName: String?,
    private val channelName: String,
    private val podcastImageUrl: String,
    private val isTranscribing: MutableState<Boolean>,
    private val transcriptionProgress: MutableState<Double>,
    private val transcriptionStage: MutableState<String>,
    private val subtitles: MutableState<List<Subtitle>>,
    private val currentDatabaseId: MutableState<String?>,
    private val cacheRefreshTrigger: MutableState<Int>,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        // Raised before the suspend call; only the subtitle callback and the reset callback lower
        // it again.
        isTranscribing.value = true
        handleLocalTranscription(
            context,
            podcastAudioUrl,
            episodeUuid,
            videoTitle,
            // 没有播客系列名时使用频道名
            podcastSeriesName ?: channelName,
            podcastImageUrl,
            snackbarHostState,
            { progress: Double, stage: String ->
                transcriptionProgress.value = progress
                transcriptionStage.value = stage
            },
            { newSubtitles: List<Subtitle>, databaseId: Int ->
                subtitles.value = newSubtitles
                isTranscribing.value = false
                transcriptionProgress.value = 0.0
                transcriptionStage.value = ""
                // The Int id is kept as text, for example 42 becomes "42".
                currentDatabaseId.value = databaseId.toString()
                // Incrementing, e.g. from 3 to 4, gives the state a new value that observers can
                // react to; the fourth callback does the same.
                cacheRefreshTrigger.value = cacheRefreshTrigger.value + 1
            },
            { _: String ->
                isTranscribing.value = false
                // The reset path leaves subtitles and currentDatabaseId untouched, so the previous
                // ones stay.
                transcriptionProgress.value = 0.0
                transcriptionStage.value = ""
            },
            {
                cacheRefreshTrigger.value = cacheRefreshTrigger.value + 1
            }
        )
    }
}
