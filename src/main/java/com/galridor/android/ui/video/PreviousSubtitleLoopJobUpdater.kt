/*
 * Each invoke writes the supplied Job into loopJob, so the holder reflects the most recently
 * passed Job.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

// 保存当前循环播放的 Job
internal class PreviousSubtitleLoopJobUpdater(private val loopJob: MutableState<Job?>) : (Job) -> Unit
{
            override fun invoke(job: Job) {
                loopJob.value = job
            }
}
