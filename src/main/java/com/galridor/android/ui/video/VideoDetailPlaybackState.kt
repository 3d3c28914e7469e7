/*
 * Holds the video detail screen's playback UI values in Compose mutable states, so composables
 * that read a property recompose when it is written. Each public var simply forwards to its
 * private backing state. Only showPlayPauseIconState is public, so callers can read or pass it as
 * a MutableState. Playback starts as playing and not looping, at speed 1f with progress 0f and
 * subtitle index 0.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.mutableStateOf

/**
 * Second name for the same class; both names refer to one type.
 */
internal typealias PlaybackStateHolder = VideoDetailPlaybackState

internal class VideoDetailPlaybackState {
    private val isPlayingState = mutableStateOf(true)
    private val isLoopingState = mutableStateOf(false)
    private val playbackSpeedState = mutableStateOf(1f)
    private val showSpeedMenuState = mutableStateOf(false)
    private val currentProgressState = mutableStateOf(0f)
    val showPlayPauseIconState = mutableStateOf(false)
    private val currentSubtitleIndexState = mutableStateOf(0)

    var isPlaying: Boolean
        get() = isPlayingState.value
        set(value) { isPlayingState.value = value }

    var isLooping: Boolean
        get() = isLoopingState.value
        set(value) { isLoopingState.value = value }

    var playbackSpeed: Float
        get() = playbackSpeedState.value
        set(value) { playbackSpeedState.value = value }

    var showSpeedMenu: Boolean
        get() = showSpeedMenuState.value
        set(value) { showSpeedMenuState.value = value }

    var currentProgress: Float
        get() = currentProgressState.value
        set(value) { currentProgressState.value = value }

    var showPlayPauseIcon: Boolean
        get() = showPlayPauseIconState.value
        set(value) { showPlayPauseIconState.value = value }

    var currentSubtitleIndex: Int
        get() = currentSubtitleIndexState.value
        set(value) { currentSubtitleIndexState.value = value }
}
