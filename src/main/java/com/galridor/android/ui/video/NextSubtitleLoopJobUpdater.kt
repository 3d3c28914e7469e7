/*
 * Usable wherever a (Job) -> Unit is expected; each call overwrites loopJob with the given Job.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

// 保存当前循环播放的 Job
internal class NextSubtitleLoopJobUpdater(private val loopJob: MutableState<Job?>) : (Job) -> Unit
{
            override fun invoke(job: Job) {
                loopJob.value = job
            }
}
