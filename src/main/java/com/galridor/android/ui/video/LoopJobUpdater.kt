/*
 * A function object that stores each Job it is invoked with in the shared loopJob state, replacing
 * the previous one.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

// 保存当前循环播放的 Job
internal class LoopJobUpdater(private val loopJob: MutableState<Job?>) : (Job) -> Unit
{
            override fun invoke(job: Job) {
                loopJob.value = job
            }
}
