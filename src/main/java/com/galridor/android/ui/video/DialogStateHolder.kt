package com.galridor.android.ui.video

import androidx.compose.runtime.mutableStateOf

/**
 * Which subtitle confirm dialog of the video detail screen is open, and whether a Bilibili
 * collection is running; each property is backed by Compose state.
 */
internal class DialogStateHolder {
    private val showDejaConfirmDialogState = mutableStateOf(false)
    private val showBilibiliSubtitleConfirmDialogState = mutableStateOf(false)
    private val showPodcastSubtitleConfirmDialogState = mutableStateOf(false)
    private val isCollectingBilibiliSubtitlesState = mutableStateOf(false)

    var showDejaConfirmDialog: Boolean
        get() = showDejaConfirmDialogState.value
        set(value) { showDejaConfirmDialogState.value = value }

    var showBilibiliSubtitleConfirmDialog: Boolean
        get() = showBilibiliSubtitleConfirmDialogState.value
        set(value) { showBilibiliSubtitleConfirmDialogState.value = value }

    var showPodcastSubtitleConfirmDialog: Boolean
        get() = showPodcastSubtitleConfirmDialogState.value
        set(value) { showPodcastSubtitleConfirmDialogState.value = value }

    var isCollectingBilibiliSubtitles: Boolean
        get() = isCollectingBilibiliSubtitlesState.value
        set(value) { isCollectingBilibiliSubtitlesState.value = value }
}
