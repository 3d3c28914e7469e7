package com.galridor.android.ui.video

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.Job

// Small state readers and writers, and accessors for the playback, generation and
// dialog state holders, used by the screen's composables.

private fun stateString(state: MutableState<String>) = state.value

private fun isPlaying(o: PlaybackStateHolder) = o.isPlaying

/**
 * This writes the field on the holder directly. Whether the screen redraws depends on how the
 * holder stores the field.
 */
private fun setPlaying(o: PlaybackStateHolder, value: Boolean) {
    o.isPlaying = value
}

private fun isLooping(o: PlaybackStateHolder) = o.isLooping

private fun setLooping(o: PlaybackStateHolder, value: Boolean) {
    o.isLooping = value
}

private fun playbackSpeedOf(o: PlaybackStateHolder) = o.playbackSpeed

private fun setPlaybackSpeed(o: PlaybackStateHolder, value: Float) {
    o.playbackSpeed = value
}

private fun showSpeedMenuOf(o: PlaybackStateHolder) = o.showSpeedMenu

private fun setShowSpeedMenu(o: PlaybackStateHolder, value: Boolean) {
    o.showSpeedMenu = value
}

private fun currentProgressOf(o: PlaybackStateHolder) = o.currentProgress

/**
 * The progress is stored exactly as given, with no clamping to any range.
 */
private fun setCurrentProgress(o: PlaybackStateHolder, value: Float) {
    o.currentProgress = value
}

private fun showPlayPauseIconOf(o: PlaybackStateHolder) = o.showPlayPauseIcon

private fun setShowPlayPauseIcon(o: PlaybackStateHolder, value: Boolean) {
    o.showPlayPauseIcon = value
}

private fun currentSubtitleIndexOf(o: PlaybackStateHolder) = o.currentSubtitleIndex

/**
 * The index is stored exactly as given, with no range check against any subtitle list.
 */
private fun setCurrentSubtitleIndex(o: PlaybackStateHolder, value: Int) {
    o.currentSubtitleIndex = value
}

/**
 * Returns the job reference held at the moment of the call; if the state is later given a new job,
 * this returned reference still points at the old one.
 */
private fun stateJob(state: MutableState<Job?>) = state.value

private fun stateJob2(state: MutableState<Job?>) = state.value

/**
 * Reading the value inside a composable subscribes that composable, so it recomposes when the
 * state changes.
 */
private fun stateBoolean(state: MutableState<Boolean>) = state.value

/**
 * Assigning the value notifies every composable that has read this state, so they redraw with the
 * new flag.
 */
private fun setStateBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateDouble(state: MutableState<Double>) = state.value

private fun setStateDouble(state: MutableState<Double>, value: Double) {
    state.value = value
}

/**
 * Null is a valid value here, so callers must treat a missing string separately from any text.
 */
private fun stateString2(state: MutableState<String?>) = state.value

private fun stateInt(state: MutableState<Int>) = state.value

private fun setStateInt(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun stateBoolean2(state: MutableState<Boolean>) = state.value

private fun setStateBoolean2(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean3(state: MutableState<Boolean>) = state.value

private fun setStateBoolean3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateJob3(state: MutableState<Job?>) = state.value

/**
 * The WebView can be null, as the type allows, so callers must handle null before using it.
 */
private fun stateWebView(state: MutableState<WebView?>) = state.value

/**
 * The ExoPlayer can be null, as the type allows, so callers must check for null before any player
 * call.
 */
private fun stateExoPlayer(state: MutableState<ExoPlayer?>) = state.value

private fun stateDouble2(state: MutableState<Double>) = state.value

private fun setStateDouble2(state: MutableState<Double>, value: Double) {
    state.value = value
}

private fun stateBoolean4(state: MutableState<Boolean>) = state.value

private fun setStateBoolean4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean5(state: MutableState<Boolean>) = state.value

private fun setStateBoolean5(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean6(state: MutableState<Boolean>) = state.value

private fun setStateBoolean6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean7(state: MutableState<Boolean>) = state.value

private fun setStateBoolean7(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean8(state: MutableState<Boolean>) = state.value

private fun setStateBoolean8(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean9(state: MutableState<Boolean>) = state.value

private fun setStateBoolean9(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean10(state: MutableState<Boolean>) = state.value

private fun setStateBoolean10(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateString3(state: MutableState<String?>) = state.value

private fun stateString4(state: MutableState<String?>) = state.value

/**
 * The set is read-only through this type, so changing its membership means assigning a whole new
 * set to the state.
 */
private fun stateSetInt(state: MutableState<Set<Int>>) = state.value

private fun stateBoolean11(state: MutableState<Boolean>) = state.value

private fun setStateBoolean11(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean12(state: MutableState<Boolean>) = state.value

private fun setStateBoolean12(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateListString(state: MutableState<List<String>>) = state.value

private fun stateSetString(state: MutableState<Set<String>>) = state.value

private fun stateMapStringInt(state: MutableState<Map<String, Int>>) = state.value

private fun generatingDejaOf(o: GenerationStateHolder) = o.isGeneratingDeja

private fun setGeneratingDeja(o: GenerationStateHolder, value: Boolean) {
    o.isGeneratingDeja = value
}

private fun hasDejaSubtitlesOf(o: GenerationStateHolder) = o.hasDejaSubtitles

private fun setHasDejaSubtitles(o: GenerationStateHolder, value: Boolean) {
    o.hasDejaSubtitles = value
}

private fun hasTranslationsOf(o: GenerationStateHolder) = o.hasTranslations

private fun setHasTranslations(o: GenerationStateHolder, value: Boolean) {
    o.hasTranslations = value
}

private fun hasPhrasesOf(o: GenerationStateHolder) = o.hasPhrases

private fun setHasPhrases(o: GenerationStateHolder, value: Boolean) {
    o.hasPhrases = value
}

private fun showDejaConfirmDialogOf(o: DialogStateHolder) = o.showDejaConfirmDialog

private fun setShowDejaConfirmDialog(o: DialogStateHolder, value: Boolean) {
    o.showDejaConfirmDialog = value
}

private fun showBilibiliSubtitleConfirmDialogOf(o: DialogStateHolder) = o.showBilibiliSubtitleConfirmDialog

private fun setShowBilibiliSubtitleConfirmDialog(o: DialogStateHolder, value: Boolean) {
    o.showBilibiliSubtitleConfirmDialog = value
}

private fun showPodcastSubtitleConfirmDialogOf(o: DialogStateHolder) = o.showPodcastSubtitleConfirmDialog

private fun setShowPodcastSubtitleConfirmDialog(o: DialogStateHolder, value: Boolean) {
    o.showPodcastSubtitleConfirmDialog = value
}

private fun collectingBilibiliSubtitlesOf(o: DialogStateHolder) = o.isCollectingBilibiliSubtitles

private fun setCollectingBilibiliSubtitles(o: DialogStateHolder, value: Boolean) {
    o.isCollectingBilibiliSubtitles = value
}

/**
 * The subtitle list is read-only through this type; to change the list, assign a new list to the
 * state.
 */
private fun stateListSubtitle(state: MutableState<List<Subtitle>>) = state.value

private fun stateBoolean13(state: MutableState<Boolean>) = state.value

private fun setStateBoolean13(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateBoolean14(state: MutableState<Boolean>) = state.value

private fun setStateBoolean14(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
