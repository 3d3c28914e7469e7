/*
 * Shows the speed menu only while showDialog is true. Picking a speed updates the caller's state,
 * closes the dialog and applies the speed to the WebView and to the ExoPlayer if there is one.
 * When looping is on, the current loop is replaced by one started at the new speed, and its job
 * goes back to the caller through onLoopJobUpdate.
 */
package com.galridor.android.ui.video.components

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.ui.video.SpeedMenuDialog
import com.galridor.android.ui.video.applyPlaybackSpeed
import com.galridor.android.ui.video.startLooping
import com.galridor.android.ui.video.stopLooping
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.Job

@Composable
fun SpeedMenuDialogWrapper(
    showDialog: Boolean,
    currentSpeed: Float,
    isLooping: Boolean,
    subtitles: List<Subtitle>,
    currentIndex: Int,
    webViewRef: WebView?,
    loopJob: Job?,
    onSpeedChange: (Float) -> Unit,
    onDialogDismiss: () -> Unit,
    onLoopJobUpdate: (Job?) -> Unit,
    exoPlayer: ExoPlayer? = null,
    isPodcast: Boolean = false
) {
    // This scope belongs to this composable, so coroutines launched in it are cancelled when the
    // wrapper leaves composition.
    val scope = rememberCoroutineScope()

    if (showDialog) {
        SpeedMenuDialog(
            currentSpeed = currentSpeed,
            onSpeedSelected = { speed ->
                onSpeedChange(speed)
                onDialogDismiss()
                applyPlaybackSpeed(speed, webViewRef)
                exoPlayer?.setPlaybackSpeed(speed)
                // Restart looping if active
                if (isLooping) {
                    // The running loop was started with the previous speed, so it is stopped
                    // before a loop is started with the chosen speed.
                    stopLooping(loopJob)
                    startLooping(
                        subtitles = subtitles,
                        currentIndex = currentIndex,
                        playbackSpeed = speed,
                        webViewRef = webViewRef,
                        scope = scope,
                        onLoopJobUpdate = onLoopJobUpdate,
                        exoPlayer = exoPlayer,
                        isPodcast = isPodcast
                    )
                }
            },
            onDismiss = onDialogDismiss
        )
    }
}
