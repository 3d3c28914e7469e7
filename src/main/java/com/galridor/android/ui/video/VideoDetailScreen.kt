/*
 * Builds the screen that plays a YouTube or Bilibili video in a WebView, or a podcast episode
 * through ExoPlayer, next to a synced subtitle list or a one-sentence listening mode, with a
 * control bar below. The player views report time, duration and play state into remembered state
 * cells. An effect turns that time into progress and the current subtitle index. Seeks, play/pause
 * and looping go back to the player as JavaScript calls or ExoPlayer calls. Subtitles reach one
 * shared cell from the loading effects, the generation dialogs and local transcription. The
 * top-level helpers only read or write those cells and the fields of the playback, generation,
 * dialog and sheet holders.
 */
package com.galridor.android.ui.video

import android.util.Log
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.manager.CurrentSubtitleDisplayOption
import com.galridor.android.data.manager.ListeningModeHideOption
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.data.repository.SentenceRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.ui.settings.WhisperModelManagerScreen
import com.galridor.android.ui.video.components.BilibiliSubtitleConfirmDialog
import com.galridor.android.ui.video.components.CloudCollectionProgressView
import com.galridor.android.ui.video.components.DejaSubtitleConfirmDialog
import com.galridor.android.ui.video.components.GrammarAnalysisDialog
import com.galridor.android.ui.video.components.NoSubtitlesView
import com.galridor.android.ui.video.components.PodcastSubtitleConfirmDialog
import com.galridor.android.ui.settings.PodcastCacheView
import com.galridor.android.ui.settings.SettingsScreen
import com.galridor.android.ui.video.components.SpeedMenuDialogWrapper
import com.galridor.android.ui.video.components.WordDetailDialog
import com.galridor.android.ui.video.controls.VideoControlBar
import com.galridor.android.ui.video.player.VideoSkeletonView
import com.galridor.android.ui.video.subtitle.ListeningModeView
import com.galridor.android.ui.video.subtitle.PhraseDetailSheet
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.android.ui.video.subtitle.SubtitleListView
import com.galridor.android.ui.video.subtitle.SubtitleSkeletonView
import com.galridor.android.ui.word.WordDetailViewModel
import com.galridor.android.ui.word.WordReference
import com.galridor.android.viewmodel.RollingPhraseExtractionManager
import com.galridor.android.viewmodel.RollingTranslationManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Small state readers and writers, and accessors for the playback, generation and
// dialog state holders, used by the screen's composables.

private fun stateString(state: MutableState<String>) = state.value

/**
 * The play flag is written from two places: each player's onPlayStateChange callback and the
 * play/pause button. The button flips it before the player reports back.
 */
private fun isPlaying(holder: PlaybackStateHolder) = holder.isPlaying

/**
 * Stores the play flag that picks the pause or play icon and decides whether the next tap pauses
 * or plays.
 */
private fun setPlaying(holder: PlaybackStateHolder, value: Boolean) {
    holder.isPlaying = value
}

/**
 * The loop flag decides whether stepping to another sentence restarts the loop on that sentence.
 * It also decides what the loop toggle does.
 */
private fun isLooping(holder: PlaybackStateHolder) = holder.isLooping

/**
 * The flag is set to true before startLooping runs and to false after stopLooping, so both callers
 * see the new mode at once.
 */
private fun setLooping(holder: PlaybackStateHolder, value: Boolean) {
    holder.isLooping = value
}

/**
 * The speed read here is handed to startLooping, so a loop started after a speed change runs at
 * the new speed.
 */
private fun playbackSpeedOf(holder: PlaybackStateHolder) = holder.playbackSpeed

private fun setPlaybackSpeed(holder: PlaybackStateHolder, value: Float) {
    holder.playbackSpeed = value
}

/**
 * Decides whether SpeedMenuDialogWrapper is shown. It is opened from the control bar and closed by
 * the dialog's dismiss.
 */
private fun showSpeedMenuOf(holder: PlaybackStateHolder) = holder.showSpeedMenu

private fun setShowSpeedMenu(holder: PlaybackStateHolder, value: Boolean) {
    holder.showSpeedMenu = value
}

private fun currentProgressOf(holder: PlaybackStateHolder) = holder.currentProgress

/**
 * Written only by ProgressAndIndexUpdateEffect, which derives it from the current time and the
 * duration.
 */
private fun setCurrentProgress(holder: PlaybackStateHolder, value: Float) {
    holder.currentProgress = value
}

/**
 * While this is true, the centered play/pause icon is drawn. A LaunchedEffect keyed on it hides
 * the icon again.
 */
private fun showPlayPauseIconOf(holder: PlaybackStateHolder) = holder.showPlayPauseIcon

private fun setShowPlayPauseIcon(holder: PlaybackStateHolder, value: Boolean) {
    holder.showPlayPauseIcon = value
}

/**
 * The current index drives row highlighting, the overlay caption, the prev/next bounds and where a
 * new loop starts. It can sit outside the subtitle list, so every reader uses getOrNull or a range
 * check.
 */
private fun currentSubtitleIndexOf(holder: PlaybackStateHolder) = holder.currentSubtitleIndex

/**
 * Written from playback time by ProgressAndIndexUpdateEffect and directly by seekToSubtitle. A
 * jump therefore highlights the target before the player reports the new time.
 */
private fun setCurrentSubtitleIndex(holder: PlaybackStateHolder, value: Int) {
    holder.currentSubtitleIndex = value
}

/**
 * Returns null when no loop or generation job has been stored. stopLooping and the dialogs receive
 * that nullable job as it is.
 */
private fun stateJob(state: MutableState<Job?>) = state.value

private fun stateBoolean(state: MutableState<Boolean>) = state.value

/**
 * Used for flag cells such as text hiding, selection mode, the transcription overlays and dialog
 * visibility. Each write recomposes the readers.
 */
private fun setStateBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun stateDouble(state: MutableState<Double>) = state.value

/**
 * Called from player callbacks with seconds for current time and duration. Also used for the
 * transcription progress fraction.
 */
private fun setStateDouble(state: MutableState<Double>, value: Double) {
    state.value = value
}

private fun stateMessage(state: MutableState<String?>) = state.value

private fun stateInt(state: MutableState<Int>) = state.value

/**
 * Mainly used to bump the refresh counters. Writing value + 1 changes the key of the effects that
 * read them.
 */
private fun setStateInt(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun stateWebView(state: MutableState<WebView?>) = state.value

private fun stateExoPlayer(state: MutableState<ExoPlayer?>) = state.value

/**
 * Holds the subtitle indices whose phrases were extracted in listening mode. The extraction button
 * checks the current index against this set.
 */
private fun stateSetInt(state: MutableState<Set<Int>>) = state.value

private fun stateListString(state: MutableState<List<String>>) = state.value

private fun stateSetString(state: MutableState<Set<String>>) = state.value

/**
 * Maps saved sentence text to its stored id, so unsaving can find the id from the subtitle text
 * alone.
 */
private fun stateMapStringInt(state: MutableState<Map<String, Int>>) = state.value

private fun generatingDejaOf(holder: GenerationStateHolder) = holder.isGeneratingDeja

/**
 * Set through the Deja dialog's onGeneratingStateChange. It is passed to both the control bar and
 * the dialog.
 */
private fun setGeneratingDeja(holder: GenerationStateHolder, value: Boolean) {
    holder.isGeneratingDeja = value
}

/**
 * Reported by the loading effect and by the Bilibili and Deja dialogs once they know whether
 * generated subtitles exist.
 */
private fun hasDejaSubtitlesOf(holder: GenerationStateHolder) = holder.hasDejaSubtitles

private fun setHasDejaSubtitles(holder: GenerationStateHolder, value: Boolean) {
    holder.hasDejaSubtitles = value
}

/**
 * Set by TranslationDetectionEffect, by TranslationRefreshEffect and by the Deja dialog, so the
 * translation toggle reflects whichever reported last.
 */
private fun hasTranslationsOf(holder: GenerationStateHolder) = holder.hasTranslations

private fun setHasTranslations(holder: GenerationStateHolder, value: Boolean) {
    holder.hasTranslations = value
}

/**
 * Set by the loading effect, PhraseRefreshEffect and the generation dialogs. The subtitle views
 * receive it as hasPhrases.
 */
private fun hasPhrasesOf(holder: GenerationStateHolder) = holder.hasPhrases

private fun setHasPhrases(holder: GenerationStateHolder, value: Boolean) {
    holder.hasPhrases = value
}

/**
 * Opened by onGenerateSubtitles when the platform is neither Bilibili nor podcast.
 */
private fun showDejaConfirmDialogOf(holder: DialogStateHolder) = holder.showDejaConfirmDialog

private fun setShowDejaConfirmDialog(holder: DialogStateHolder, value: Boolean) {
    holder.showDejaConfirmDialog = value
}

private fun showBilibiliSubtitleConfirmDialogOf(holder: DialogStateHolder) = holder.showBilibiliSubtitleConfirmDialog

private fun setShowBilibiliSubtitleConfirmDialog(holder: DialogStateHolder, value: Boolean) {
    holder.showBilibiliSubtitleConfirmDialog = value
}

private fun showPodcastSubtitleConfirmDialogOf(holder: DialogStateHolder) = holder.showPodcastSubtitleConfirmDialog

private fun setShowPodcastSubtitleConfirmDialog(holder: DialogStateHolder, value: Boolean) {
    holder.showPodcastSubtitleConfirmDialog = value
}

/**
 * While this is true and there are no subtitles, the subtitle area shows
 * CloudCollectionProgressView in place of the empty view.
 */
private fun collectingBilibiliSubtitlesOf(holder: DialogStateHolder) = holder.isCollectingBilibiliSubtitles

private fun setCollectingBilibiliSubtitles(holder: DialogStateHolder, value: Boolean) {
    holder.isCollectingBilibiliSubtitles = value
}

/**
 * The list every view indexes into. Writers replace the whole list, and no item is changed in
 * place here.
 */
private fun stateListSubtitle(state: MutableState<List<Subtitle>>) = state.value

// Small read and write helpers used by VideoDetailScreen for Compose state cells
// and for the fields of the sheet state holder.

private fun MutableState<Boolean>.readFlag(): Boolean = value
/**
 * Used by the loading callbacks to switch the subtitle skeleton on and off.
 */
private fun MutableState<Boolean>.writeFlag(value: Boolean) { this.value = value }
private fun MutableState<String>.readText(): String = value
private fun MutableState<Double>.readAmount(): Double = value
private fun MutableState<Double>.writeAmount(value: Double) { this.value = value }
private fun MutableState<Boolean>.readToggle(): Boolean = value
private fun MutableState<Boolean>.writeToggle(value: Boolean) { this.value = value }
/**
 * Also used as a remember key for filteredPhrases, so a new phrase list reruns the filter.
 */
fun MutableState<List<VideoPhrase>>.readPhrases(): List<VideoPhrase> = value
private fun SheetStateHolder.readShowWordDetail(): Boolean = showWordDetail
/**
 * Closing the word dialog only clears this flag. The looked-up fields stay until onClearWordData
 * runs.
 */
fun SheetStateHolder.writeShowWordDetail(value: Boolean) { showWordDetail = value }
private fun SheetStateHolder.readSelectedWord(): String = selectedWord
/**
 * Written before the lookup coroutine starts, so the dialog already has the word when the lookup
 * opens it.
 */
private fun SheetStateHolder.writeSelectedWord(value: String) { selectedWord = value }
private fun SheetStateHolder.readWordContextSentence(): String = wordContextSentence
private fun SheetStateHolder.writeWordContextSentence(value: String) { wordContextSentence = value }
private fun SheetStateHolder.readWordTranslation(): String? = wordTranslation
fun SheetStateHolder.writeWordTranslation(value: String?) { wordTranslation = value }
private fun SheetStateHolder.readWordPhonetic(): String? = wordPhonetic
fun SheetStateHolder.writeWordPhonetic(value: String?) { wordPhonetic = value }
private fun SheetStateHolder.readUkPhonetic(): String? = ukPhonetic
fun SheetStateHolder.writeUkPhonetic(value: String?) { ukPhonetic = value }
private fun SheetStateHolder.readUsPhonetic(): String? = usPhonetic
fun SheetStateHolder.writeUsPhonetic(value: String?) { usPhonetic = value }
private fun SheetStateHolder.readWordHasAudio(): Boolean = wordHasAudio
fun SheetStateHolder.writeWordHasAudio(value: Boolean) { wordHasAudio = value }
private fun SheetStateHolder.readWordIsFavorite(): Boolean = wordIsFavorite
fun SheetStateHolder.writeWordIsFavorite(value: Boolean) { wordIsFavorite = value }
private fun SheetStateHolder.readWordReferences(): List<WordReference> = wordReferences
fun SheetStateHolder.writeWordReferences(value: List<WordReference>) { wordReferences = value }
private fun SheetStateHolder.readIsLoadingWord(): Boolean = isLoadingWord
/**
 * Exposed so the lookup action can toggle loading through isLoadingWordState while the dialog
 * reads it here.
 */
fun SheetStateHolder.writeIsLoadingWord(value: Boolean) { isLoadingWord = value }
private fun SheetStateHolder.readShowGrammarAnalysis(): Boolean = showGrammarAnalysis
private fun SheetStateHolder.writeShowGrammarAnalysis(value: Boolean) { showGrammarAnalysis = value }
private fun SheetStateHolder.readSelectedSentenceForGrammar(): String = selectedSentenceForGrammar
private fun SheetStateHolder.writeSelectedSentenceForGrammar(value: String) { selectedSentenceForGrammar = value }
private fun SheetStateHolder.readSelectedSubtitleId(): Int = selectedSubtitleId
/**
 * Paired with the grammar sentence, so the grammar dialog knows which subtitle an analysis belongs
 * to.
 */
private fun SheetStateHolder.writeSelectedSubtitleId(value: Int) { selectedSubtitleId = value }
private fun SheetStateHolder.readExistingGrammarAnalysis(): String? = existingGrammarAnalysis
private fun SheetStateHolder.writeExistingGrammarAnalysis(value: String?) { existingGrammarAnalysis = value }
private fun SheetStateHolder.readShowPhraseDetail(): Boolean = showPhraseDetail
private fun SheetStateHolder.writeShowPhraseDetail(value: Boolean) { showPhraseDetail = value }
private fun SheetStateHolder.readSelectedPhrase(): VideoPhrase? = selectedPhrase
/**
 * Cleared to null together with the detail flag when the phrase sheet closes.
 */
private fun SheetStateHolder.writeSelectedPhrase(value: VideoPhrase?) { selectedPhrase = value }
private fun SheetStateHolder.readShowSettings(): Boolean = showSettings
/**
 * Opens the settings dialog from the top bar. The podcast storage dialog has its own flag and can
 * stack over it.
 */
private fun SheetStateHolder.writeShowSettings(value: Boolean) { showSettings = value }
private fun MutableState<Int>.readIntState(): Int = value
/**
 * Increments the cache counter that the top bar receives as cacheRefreshTrigger.
 */
private fun MutableState<Int>.writeIntState(value: Int) { this.value = value }
fun MutableState<Int>.readIndex(): Int = value
fun MutableState<Int>.writeIndex(value: Int) { this.value = value }
fun MutableState<String>.writeText(value: String) { this.value = value }
/**
 * Replaces the stored job reference only. Stopping the previous job is left to stopLooping or to
 * the dialogs.
 */
fun MutableState<Job?>.setJob(value: Job?) { this.value = value }
fun MutableState<String>.writeTitle(value: String) { this.value = value }
private fun MutableState<WebView?>.writeWebView(value: WebView?) { this.value = value }
private fun MutableState<ExoPlayer?>.writePlayer(value: ExoPlayer?) { this.value = value }
fun MutableState<String>.writeLabel(value: String) { this.value = value }
fun MutableState<String>.writeMessage(value: String) { this.value = value }
fun MutableState<Set<Int>>.writeIdSet(value: Set<Int>) { this.value = value }
private fun MutableState<List<String>>.writeStringList(value: List<String>) { this.value = value }
fun MutableState<Set<String>>.writeStringSet(value: Set<String>) { this.value = value }
/**
 * Public writer for the sentence id map, used through the saved-sentence helpers.
 */
fun MutableState<Map<String, Int>>.writeCountMap(value: Map<String, Int>) { this.value = value }
private fun State<Float>.readFloat(): Float = value
/**
 * The hide option is read from collected settings, so a change in settings recomposes listening
 * mode.
 */
private fun State<ListeningModeHideOption>.readHideOption(): ListeningModeHideOption = value
private fun State<Boolean>.readEnabled(): Boolean = value
private fun State<Set<String>>.readTagSet(): Set<String> = value
/**
 * Chooses which lines the caption over the player shows: none, original only, translation only, or
 * both.
 */
private fun State<CurrentSubtitleDisplayOption>.readDisplayOption(): CurrentSubtitleDisplayOption = value
fun MutableState<List<Subtitle>>.writeSubtitles(value: List<Subtitle>) { this.value = value }
private fun MutableState<String>.writeCaption(value: String) { this.value = value }
/**
 * The phrase-list writer used by the merge effect, by the Deja dialog's clear, and by the
 * extraction helpers through the cell.
 */
fun MutableState<List<VideoPhrase>>.writePhraseList(value: List<VideoPhrase>) { this.value = value }

/**
 * 视频详情页：播放器（YouTube / B站 / 播客）、字幕列表或听力模式、控制栏
 *
 * @param videoId 平台视频ID（YouTube ID、BV号或b23.tv链接）；播客时为音频地址
 * @param videoPlatform "youtube" / "bilibili" / "podcast"，不区分大小写
 * @param startTime 开始播放的时间（秒）
 * @param initialSearchWord 打开后定位到含有该词的字幕
 */
@Composable
fun VideoDetailScreen(
    videoId: String,
    videoTitle: String,
    videoPlatform: String,
    repository: UserPreferencesRepository,
    onNavigateBack: () -> Unit,
    channelId: String? = null,
    channelName: String? = null,
    startTime: Double = 0.0,
    initialSearchWord: String? = null,
    initialSearchMode: String? = null,
    audioUrl: String? = null,
    episodeImageUrl: String? = null,
    episodeUuid: String? = null,
    podcastName: String? = null,
    onChannelClick: (String) -> Unit = {}
) {
    // The context is used for the SettingsManager singleton, the Whisper model manager, local
    // transcription and the podcast dialog.
    val context = LocalContext.current
    // The scope is tied to this composition. Coroutines for lookups, saves, translation and the
    // rolling managers are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // Remembered so getInstance is called once per composition, not on every recomposition.
    val settingsManager = remember { SettingsManager.getInstance(context) }
    val wordDetailViewModel: WordDetailViewModel = viewModel()

    // Both platform checks ignore case, and any other value falls through to the YouTube player.
    // For example, "Bilibili" selects BilibiliPlayerView, while "vimeo" is treated as YouTube.
    val isPodcast = videoPlatform.equals("podcast", ignoreCase = true)
    val isBilibili = videoPlatform.equals("bilibili", ignoreCase = true)
    // 播客的 videoId 就是音频地址
    val podcastAudioUrl = audioUrl ?: videoId

    // Starts empty and is filled by the first LaunchedEffect. getAccessToken reads it at call
    // time, so the podcast dialog gets the loaded token.
    val accessToken = remember { mutableStateOf("") }
    // The holders are kept with remember, not rememberSaveable. Their state lives as long as this
    // composition and is rebuilt on recreation.
    val playback = remember { PlaybackStateHolder() }
    val generation = remember { GenerationStateHolder() }
    val dialogs = remember { DialogStateHolder() }
    val sheets = remember { SheetStateHolder() }
    // Holds the single running sentence loop. Back, the loop toggle, prev/next and disposal all
    // pass it to stopLooping.
    val loopJob = remember { mutableStateOf<Job?>(null) }
    // Starts true, so the skeleton shows until a loader reports a result rather than flashing the
    // empty view.
    val isLoadingSubtitles = remember { mutableStateOf(true) }
    val currentTime = remember { mutableStateOf(0.0) }
    val videoDuration = remember { mutableStateOf(0.0) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val translationError = remember { mutableStateOf<String?>(null) }
    val phraseExtractionError = remember { mutableStateOf<String?>(null) }
    val currentDatabaseId = remember { mutableStateOf<String?>(null) }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val isListeningMode = remember { mutableStateOf(false) }
    val isTextHidden = remember { mutableStateOf(true) }
    val isTranslatingListeningMode = remember { mutableStateOf(false) }
    val isExtractingPhrasesListeningMode = remember { mutableStateOf(false) }
    val isTextSelectionMode = remember { mutableStateOf(false) }
    val isAddingCustomPhrase = remember { mutableStateOf(false) }
    val extractedPhrasesIndices = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val favoriteWords = remember { mutableStateOf<List<String>>(emptyList()) }
    val savedSentences = remember { mutableStateOf<Set<String>>(emptySet()) }
    val sentenceIdMap = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val subtitles = remember { mutableStateOf<List<Subtitle>>(emptyList()) }
    val videoPhrases = remember { mutableStateOf<List<VideoPhrase>>(emptyList()) }
    // Counters whose only job is to change. For example, raising phraseRefreshTrigger from 0 to 1
    // reruns the phrase refresh and list-building effects keyed on it.
    val phraseRefreshTrigger = remember { mutableStateOf(0) }
    val cacheRefreshTrigger = remember { mutableStateOf(0) }
    val translationRefreshTrigger = remember { mutableStateOf(0) }
    val dejaGenerationJob = remember { mutableStateOf<Job?>(null) }
    val bilibiliCollectionJob = remember { mutableStateOf<Job?>(null) }
    val isTranscribing = remember { mutableStateOf(false) }
    val isCloudTranscribing = remember { mutableStateOf(false) }
    val showWhisperModelManager = remember { mutableStateOf(false) }
    val transcriptionProgress = remember { mutableStateOf(0.0) }
    val transcriptionStage = remember { mutableStateOf("") }
    val showPodcastStorage = remember { mutableStateOf(false) }
    // Passed as a State rather than an Int, so extractPhrasesForSubtitle reads the index when it
    // runs, not when the lambda was built.
    val currentSubtitleIndex = remember { derivedStateOf { currentSubtitleIndexOf(playback) } }

    // 字幕显示设置
    val subtitleFontSize = settingsManager.subtitleFontSize.collectAsState()
    val listeningModeHideOption = settingsManager.listeningModeHideOption.collectAsState()
    val showTranslations = settingsManager.showTranslations.collectAsState()
    val showWordHighlight = settingsManager.showWordHighlight.collectAsState()
    val showPhraseHighlight = settingsManager.showPhraseHighlight.collectAsState()
    val phraseFilterDifficulties = settingsManager.phraseFilterDifficulties.collectAsState()
    val phraseFilterTypes = settingsManager.phraseFilterTypes.collectAsState()
    val currentSubtitleDisplayOption = settingsManager.currentSubtitleDisplayOption.collectAsState()
    val currentSubtitleFontSize = settingsManager.currentSubtitleFontSize.collectAsState()

    // 按难度和类型筛选要高亮的短语
    val filteredPhrases = remember(videoPhrases.readPhrases(), phraseFilterDifficulties.readTagSet(), phraseFilterTypes.readTagSet()) {
        videoPhrases.readPhrases().filter { settingsManager.shouldShowPhrase(it.difficulty, it.phraseType) }
    }

    // 滚动翻译与滚动短语提取（设置中开启时才创建），按数据库ID请求，尚未知道时用视频ID
    val enableRollingTranslation = settingsManager.enableRollingTranslation.collectAsState()
    val enableRollingPhrases = settingsManager.enableRollingPhrases.collectAsState()
    // The database id is preferred once known. Switching from the video id, say "abc", to "42"
    // changes the key and creates new rolling managers.
    val dbIdForApi = currentDatabaseId.value ?: videoId
    // The manager is null while rolling translation is off. When on, each completed batch bumps
    // translationRefreshTrigger, so TranslationRefreshEffect merges the new translations.
    val rollingTranslationManager = remember(dbIdForApi, enableRollingTranslation.readEnabled()) {
        if (!enableRollingTranslation.readEnabled()) null
        else RollingTranslationManager(ApiConfig.subtitleApiService, dbIdForApi, repository, scope) {
            setStateInt(translationRefreshTrigger, stateInt(translationRefreshTrigger) + 1)
        }
    }
    // Works like the translation manager, but bumps phraseRefreshTrigger. That reruns both
    // PhraseRefreshEffect and PhraseListBuildingEffect.
    val rollingPhraseExtractionManager = remember(dbIdForApi, enableRollingPhrases.readEnabled()) {
        if (!enableRollingPhrases.readEnabled()) null
        else RollingPhraseExtractionManager(ApiConfig.subtitleApiService, dbIdForApi, repository, scope) {
            setStateInt(phraseRefreshTrigger, stateInt(phraseRefreshTrigger) + 1)
        }
    }

    // Keyed on Unit, so the token is loaded once per composition.
    LaunchedEffect(Unit) {
        accessToken.writeText(loadAccessToken(repository))
    }

    // Reports results through callbacks into local state. The database id it finds feeds
    // dbIdForApi and the dialogs below.
    SubtitleLoadingEffect(
        videoId = videoId,
        platform = videoPlatform,
        databaseId = currentDatabaseId.value,
        videoTitle = videoTitle,
        isPodcast = isPodcast,
        userPreferencesRepository = repository,
        onSubtitlesLoaded = { subtitles.writeSubtitles(it) },
        onDatabaseIdExtracted = { currentDatabaseId.value = it },
        onDejaSubtitlesDetected = { setHasDejaSubtitles(generation, it) },
        onPhrasesDetected = { setHasPhrases(generation, it) },
        onLoadingStateChanged = { isLoadingSubtitles.writeFlag(it) },
        onError = { errorMessage.value = it }
    )

    // 播客：查询是否已有转录字幕
    LaunchedEffect(podcastAudioUrl, episodeUuid) {
        // The effect still starts for video platforms because it is keyed only on the URL and
        // uuid, so the podcast check is needed here.
        if (!isPodcast) return@LaunchedEffect
        isLoadingSubtitles.writeFlag(true)
        try {
            val token = loadAccessToken(repository)
            val response = fetchPodcastVideoResponse(token, podcastAudioUrl, episodeUuid ?: "")
            val result = response.body()
            // Subtitles are fetched only when the server says a transcription exists and gives its
            // id. Otherwise the list stays as it is and the empty view offers generation.
            if (response.isSuccessful && result != null && result.video_exists && result.video_id != null) {
                Log.d("VideoDetail", "🎵 播客已有转录，数据库ID: ${result.video_id}")
                // Setting the id here also changes dbIdForApi, which recreates the rolling
                // managers for the podcast's database id.
                currentDatabaseId.value = result.video_id.toString()
                val subtitleResponse = requestVideoSubtitles(token, result)
                if (subtitleResponse.isSuccessful) {
                    subtitles.writeSubtitles(subtitleResponse.body() ?: emptyList())
                } else {
                    errorMessage.value = "获取字幕失败: ${subtitleResponse.code()}"
                }
            }
        } catch (e: Exception) {
            Log.e("VideoDetail", "❌ 检查播客转录失败: ${e.message}")
            errorMessage.value = e.message
        }
        // Placed after try/catch, so the skeleton is cleared after success, after a failed
        // response and after an exception alike.
        isLoadingSubtitles.writeFlag(false)
    }

    // 已保存的句子（用于标记和取消保存）
    LaunchedEffect(Unit) {
        // Loaded once. Each sentence is added by text and id, so the text set can mark rows as
        // saved and the map can find the id to unsave.
        SentenceRepository(repository).getUserSentences().onSuccess { sentences ->
            val addSentence = VideoDetailSentenceAdder(savedSentences, sentenceIdMap)
            sentences.forEach { addSentence(it.text, it.id) }
        }
    }

    // Given the phrase highlight setting along with the repository. The loaded words fill the list
    // used for word highlighting and the word dialog.
    FavoriteWordsLoadEffect(
        showPhraseHighlightSetting = showPhraseHighlight.readEnabled(),
        userPreferencesRepository = repository,
        onFavoriteWordsLoaded = { favoriteWords.writeStringList(it) }
    )

    // This is the one place where time becomes state. It gets the current seconds, the list and
    // the duration, and writes progress and the current index into the playback holder.
    ProgressAndIndexUpdateEffect(
        currentTime = stateDouble(currentTime),
        subtitles = stateListSubtitle(subtitles),
        videoDuration = stateDouble(videoDuration),
        onProgressUpdate = { setCurrentProgress(playback, it) },
        onSubtitleIndexUpdate = { setCurrentSubtitleIndex(playback, it) }
    )

    // Recomputes whether translations exist whenever the subtitle list is replaced.
    TranslationDetectionEffect(subtitles.value) { setHasTranslations(generation, it) }

    // Receives the highlight flag plus the filtered and total phrase counts. It does not change
    // state here.
    PhraseHighlightMonitorEffect(showPhraseHighlight.readEnabled(), filteredPhrases.size, videoPhrases.value.size)

    // 错误提示
    LaunchedEffect(stateMessage(errorMessage)) {
        stateMessage(errorMessage)?.let { showErrorSnackbar(snackbarHostState, it) }
    }
    LaunchedEffect(stateMessage(translationError)) {
        stateMessage(translationError)?.let { showErrorSnackbar(snackbarHostState, it) }
    }
    LaunchedEffect(stateMessage(phraseExtractionError)) {
        stateMessage(phraseExtractionError)?.let { showErrorSnackbar(snackbarHostState, it) }
    }

    // Restarts when the flag changes. Only the true case schedules the hide, which writes false
    // through the holder's State.
    LaunchedEffect(showPlayPauseIconOf(playback)) {
        if (showPlayPauseIconOf(playback)) hidePlayPauseIconAfterDelay(playback.showPlayPauseIconState)
    }

    // LoopJobDisposable gives the DisposableEffect its result, so a running loop is handed to
    // cleanup when the screen leaves composition.
    DisposableEffect(Unit) { LoopJobDisposable(loopJob) }

    // 跳到第 index 句字幕
    val seekToSubtitle: (Int) -> Unit = { index ->
        stateListSubtitle(subtitles).getOrNull(index)?.let { subtitle ->
            setCurrentSubtitleIndex(playback, index)
            if (isPodcast) {
                stateExoPlayer(exoPlayer)?.seekTo((subtitle.startTime * 1000).toLong())
            } else {
                stateWebView(webViewRef)?.evaluateJavascript("seekTo(${subtitle.startTime})", null)
            }
        }
    }

    // 上一句/下一句：跳转过去，单句循环中则改为循环这一句
    val stepToSubtitle: (Int, (Job) -> Unit) -> Unit = { index, onLoopJobUpdate ->
        seekToSubtitle(index)
        if (isLooping(playback)) {
            stopLooping(stateJob(loopJob))
            startLooping(
                stateListSubtitle(subtitles), index, playbackSpeedOf(playback), stateWebView(webViewRef),
                scope, onLoopJobUpdate, stateExoPlayer(exoPlayer), isPodcast
            )
        }
    }

    // 打开时定位到要搜索的词所在的字幕
    LaunchedEffect(stateListSubtitle(subtitles).isNotEmpty()) {
        if (initialSearchWord.isNullOrEmpty()) return@LaunchedEffect
        // Matches the first subtitle containing the word, ignoring case. Later matches are not
        // visited.
        val index = stateListSubtitle(subtitles).indexOfFirst { it.text.contains(initialSearchWord, ignoreCase = true) }
        Log.d("VideoDetail", "🔍 定位搜索词: $initialSearchWord ($initialSearchMode) -> $index")
        if (index >= 0) seekToSubtitle(index)
    }

    // The word and sentence are stored before launching, so the dialog can show them while the
    // lookup action fills the other sheet cells and opens it.
    val onWordLongPress: (String, String) -> Unit = { word, sentence ->
        sheets.writeSelectedWord(word)
        sheets.writeWordContextSentence(sentence)
        scope.launch {
            VideoDetailWordLookupAction(
                word, sentence, repository,
                sheets.isLoadingWordState, favoriteWords,
                sheets.wordTranslationState, sheets.wordPhoneticState,
                sheets.ukPhoneticState, sheets.usPhoneticState,
                sheets.wordHasAudioState, sheets.wordIsFavoriteState,
                sheets.wordReferencesState, sheets.showWordDetailState
            )()
        }
    }

    // Gets the current set and map values plus adder and remover objects bound to the cells, so a
    // save or unsave updates the markers and the id map.
    val onSaveSentence: (Subtitle) -> Unit = { subtitle ->
        handleSaveSentence(
            subtitle = subtitle,
            savedSentences = stateSetString(savedSentences),
            sentenceIdMap = stateMapStringInt(sentenceIdMap),
            userPreferencesRepository = repository,
            scope = scope,
            onSentenceSaved = VideoDetailSavedSentenceAdder(savedSentences, sentenceIdMap),
            onSentenceRemoved = VideoDetailSavedSentenceRemover(savedSentences, sentenceIdMap),
            onSubtitleUpdated = VideoDetailScreenSubtitleUpdate(subtitles)
        )
    }

    val onPhraseClick: (VideoPhrase) -> Unit = { phrase ->
        sheets.writeSelectedPhrase(phrase)
        sheets.writeShowPhraseDetail(true)
    }

    // Read during composition. currentSubtitle is null when the list is empty or the index is out
    // of range, and that hides the caption.
    val currentIndex = currentSubtitleIndexOf(playback)
    val currentSubtitle = stateListSubtitle(subtitles).getOrNull(currentIndex)

    // Fed the index, time and list so the manager can request translations near the playing
    // position. It receives null when rolling is off.
    RollingTranslationEffect(currentIndex, stateDouble(currentTime), stateListSubtitle(subtitles), rollingTranslationManager)
    TranslationRefreshEffect(
        translationRefreshTrigger = stateInt(translationRefreshTrigger),
        subtitles = stateListSubtitle(subtitles),
        manager = rollingTranslationManager,
        onSubtitlesUpdated = { subtitles.writeSubtitles(it) },
        onHasTranslations = { setHasTranslations(generation, it) }
    )
    RollingPhraseExtractionEffect(currentIndex, stateDouble(currentTime), stateListSubtitle(subtitles), rollingPhraseExtractionManager)
    // Reruns on each bump from the phrase manager and reports whether phrases now exist.
    PhraseRefreshEffect(stateInt(phraseRefreshTrigger), stateListSubtitle(subtitles), rollingPhraseExtractionManager) {
        setHasPhrases(generation, it)
    }
    // 与逐句提取、自选添加的短语合并，不覆盖它们
    PhraseListBuildingEffect(stateInt(phraseRefreshTrigger), stateListSubtitle(subtitles), rollingPhraseExtractionManager) { built ->
        videoPhrases.writePhraseList(built + videoPhrases.readPhrases().filter { old -> built.none { it.id == old.id } })
    }

    // 生成字幕：YouTube 用 Deja，B站云端收集，播客云端转录
    val onGenerateSubtitles: () -> Unit = {
        when {
            isBilibili -> setShowBilibiliSubtitleConfirmDialog(dialogs, true)
            isPodcast -> setShowPodcastSubtitleConfirmDialog(dialogs, true)
            else -> setShowDejaConfirmDialog(dialogs, true)
        }
    }

    // 本地转录：没有已下载的模型时先打开模型管理
    val onLocalTranscribe: () -> Unit = {
        val modelManager = WhisperModelManager.getInstance(context)
        if (!modelManager.isDownloaded(modelManager.selectedModel.value)) {
            setStateBoolean(showWhisperModelManager, true)
        } else {
            scope.launch {
                // The action object receives the state cells it writes: transcribing flag,
                // progress, stage, subtitles, database id and cache counter. It is then invoked.
                VideoDetailLocalTranscriptionAction(
                    context, podcastAudioUrl, episodeUuid ?: "", videoTitle, podcastName, channelName ?: "",
                    episodeImageUrl ?: "", isTranscribing, transcriptionProgress, transcriptionStage, subtitles,
                    currentDatabaseId, cacheRefreshTrigger, snackbarHostState
                )()
            }
        }
    }

    Scaffold(
        topBar = {
            VideoDetailTopBar(
                channelName = channelName ?: podcastName ?: "",
                channelId = channelId ?: "",
                onChannelClick = onChannelClick,
                onBack = {
                    stopLooping(stateJob(loopJob))
                    onNavigateBack()
                },
                isPodcast = isPodcast,
                episodeUuid = episodeUuid,
                podcastAudioUrl = podcastAudioUrl,
                videoTitle = videoTitle,
                onShowSettings = { sheets.writeShowSettings(true) },
                cacheRefreshTrigger = cacheRefreshTrigger.readIntState()
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Black
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(paddingValues)
        ) {
            // 播放器
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(Color.Black)
            ) {
                // The same podcast, Bilibili, YouTube order as onGenerateSubtitles, so the player
                // and the generation route always agree.
                when {
                    isPodcast -> PodcastPlayerView(
                        audioUrl = podcastAudioUrl,
                        imageUrl = episodeImageUrl,
                        episodeUuid = episodeUuid,
                        onTimeUpdate = { setStateDouble(currentTime, it) },
                        onDurationUpdate = { setStateDouble(videoDuration, it) },
                        onPlayStateChange = { setPlaying(playback, it) },
                        onPlayerReady = { player ->
                            exoPlayer.writePlayer(player)
                            if (startTime > 0) player.seekTo((startTime * 1000).toLong())
                        }
                    )
                    isBilibili -> BilibiliPlayerView(
                        videoId = videoId,
                        startTime = startTime,
                        onTimeUpdate = { setStateDouble(currentTime, it) },
                        onDurationUpdate = { setStateDouble(videoDuration, it) },
                        onPlayStateChange = { setPlaying(playback, it) },
                        onWebViewReady = { webViewRef.writeWebView(it) }
                    )
                    else -> YouTubePlayerView(
                        videoId = videoId,
                        startTime = startTime,
                        onTimeUpdate = { setStateDouble(currentTime, it) },
                        onDurationUpdate = { setStateDouble(videoDuration, it) },
                        onPlayStateChange = { setPlaying(playback, it) },
                        onWebViewReady = { webViewRef.writeWebView(it) }
                    )
                }

                // 播放器尚未就绪
                if (!isPodcast && stateDouble(videoDuration) <= 0.0) {
                    VideoSkeletonView()
                }

                // 播放/暂停图标（800ms 后隐藏）
                if (showPlayPauseIconOf(playback)) {
                    Icon(
                        imageVector = if (isPlaying(playback)) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(56.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                            .padding(12.dp)
                    )
                }

                // 当前字幕
                val displayOption = currentSubtitleDisplayOption.readDisplayOption()
                // HIDE_ALL removes the caption box. SHOW_CHINESE_ONLY drops the original line, and
                // SHOW_ENGLISH_ONLY drops the translation.
                if (currentSubtitle != null && displayOption != CurrentSubtitleDisplayOption.HIDE_ALL) {
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (displayOption != CurrentSubtitleDisplayOption.SHOW_CHINESE_ONLY) {
                            Text(
                                text = currentSubtitle.text,
                                color = Color.White,
                                fontSize = currentSubtitleFontSize.readFloat().sp,
                                textAlign = TextAlign.Center
                            )
                        }
                        val translation = currentSubtitle.translation
                        // The translation line also needs a non-empty translation, so an
                        // untranslated subtitle shows only the original even when both are
                        // allowed.
                        if (displayOption != CurrentSubtitleDisplayOption.SHOW_ENGLISH_ONLY && !translation.isNullOrEmpty()) {
                            Text(
                                text = translation,
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = (currentSubtitleFontSize.readFloat() * 0.9375f).sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            // 字幕区域
            Box(modifier = Modifier.weight(1f)) {
                // The branches are checked in order. Loading wins over transcribing, and both win
                // over the empty, cloud-progress, listening and list views.
                when {
                    stateBoolean(isLoadingSubtitles) -> SubtitleSkeletonView()
                    stateBoolean(isTranscribing) -> Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("本地转录：${stateString(transcriptionStage)}", color = Color.White, fontSize = 15.sp)
                        // Progress is treated as a fraction: 0.456 fills the bar to 0.456 and the
                        // label below truncates it to 45%.
                        LinearProgressIndicator(
                            progress = { stateDouble(transcriptionProgress).toFloat() },
                            modifier = Modifier.fillMaxWidth(),
                            color = Color(0xFF1DB954)
                        )
                        Text("${(stateDouble(transcriptionProgress) * 100).toInt()}%", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                    }
                    // Cloud progress replaces the empty view only while there are still no
                    // subtitles. Once any arrive, the normal views take over.
                    stateListSubtitle(subtitles).isEmpty() &&
                        (stateBoolean(isCloudTranscribing) || collectingBilibiliSubtitlesOf(dialogs)) -> CloudCollectionProgressView()
                    stateListSubtitle(subtitles).isEmpty() -> NoSubtitlesView(
                        isPodcast = isPodcast,
                        onCloudGenerate = onGenerateSubtitles,
                        onLocalTranscribe = onLocalTranscribe,
                        onManageModels = { setStateBoolean(showWhisperModelManager, true) }
                    )
                    // The saved mark is recomputed from the saved text set, so a save shows here
                    // even if the list item itself was not replaced.
                    isListeningMode.readToggle() -> ListeningModeView(
                        subtitle = currentSubtitle?.copy(isSaved = currentSubtitle.text in stateSetString(savedSentences)),
                        currentIndex = currentIndex,
                        totalCount = stateListSubtitle(subtitles).size,
                        onSubtitleClick = { seekToSubtitle(currentIndex) },
                        isTextHidden = stateBoolean(isTextHidden),
                        onToggleTextHidden = { setStateBoolean(isTextHidden, !stateBoolean(isTextHidden)) },
                        listeningModeHideOption = listeningModeHideOption.readHideOption(),
                        subtitleFontSize = subtitleFontSize.readFloat(),
                        onShowGrammar = { subtitle ->
                            sheets.writeSelectedSentenceForGrammar(subtitle.text)
                            sheets.writeSelectedSubtitleId(subtitle.id)
                            sheets.writeExistingGrammarAnalysis(subtitle.grammarAnalysis)
                            sheets.writeShowGrammarAnalysis(true)
                        },
                        onSaveSentence = onSaveSentence,
                        onWordLongPress = onWordLongPress,
                        showPhraseHighlight = showPhraseHighlight.readEnabled() && filteredPhrases.isNotEmpty(),
                        hasPhrases = hasPhrasesOf(generation),
                        videoPhrases = filteredPhrases,
                        onPhraseClick = onPhraseClick,
                        showWordHighlight = showWordHighlight.readEnabled(),
                        favoriteWords = favoriteWords.value,
                        showTranslations = showTranslations.readEnabled(),
                        onTranslateSubtitle = { subtitle ->
                            scope.launch {
                                // Runs in the screen scope. It writes its progress and error into
                                // the listening-mode cells and updates the subtitle list through
                                // the cell.
                                videoDetailScreenTranslateSubtitle(subtitle, repository, isTranslatingListeningMode, translationError, subtitles)
                            }
                        },
                        onExtractPhrases = { subtitle ->
                            scope.launch {
                                // Passes the extracted-index set and the derived index, so the
                                // current sentence is marked as extracted. It also bumps
                                // phraseRefreshTrigger.
                                extractPhrasesForSubtitle(
                                    subtitle, repository, isExtractingPhrasesListeningMode, phraseExtractionError,
                                    videoPhrases, extractedPhrasesIndices, currentSubtitleIndex, phraseRefreshTrigger
                                )
                            }
                        },
                        isTranslating = stateBoolean(isTranslatingListeningMode),
                        isExtractingPhrases = stateBoolean(isExtractingPhrasesListeningMode),
                        hasTranslation = !currentSubtitle?.translation.isNullOrEmpty(),
                        hasPhraseExtracted = currentIndex in stateSetInt(extractedPhrasesIndices),
                        isTextSelectionMode = stateBoolean(isTextSelectionMode),
                        onToggleTextSelectionMode = { setStateBoolean(isTextSelectionMode, !stateBoolean(isTextSelectionMode)) },
                        onTextSelected = { selectedText ->
                            currentSubtitle?.let { subtitle ->
                                scope.launch {
                                    // A missing or non-numeric database id falls back to 0 here.
                                    // The helper gets the selection-mode cell along with the
                                    // phrase cells.
                                    addCustomPhraseFromSelection(
                                        selectedText, subtitle, currentDatabaseId.value?.toIntOrNull() ?: 0, repository,
                                        isAddingCustomPhrase, videoPhrases, phraseRefreshTrigger, isTextSelectionMode,
                                        scope, snackbarHostState
                                    )
                                }
                            }
                        },
                        isAddingCustomPhrase = stateBoolean(isAddingCustomPhrase)
                    )
                    else -> SubtitleListView(
                        subtitles = stateListSubtitle(subtitles),
                        currentSubtitleIndex = currentIndex,
                        listState = listState,
                        onSubtitleClick = seekToSubtitle,
                        onSaveSentence = onSaveSentence,
                        isSentenceSaved = { it in stateSetString(savedSentences) },
                        onWordLongPress = onWordLongPress,
                        showPhraseHighlight = showPhraseHighlight.readEnabled() && filteredPhrases.isNotEmpty(),
                        hasPhrases = hasPhrasesOf(generation),
                        videoPhrases = filteredPhrases,
                        onPhraseClick = onPhraseClick,
                        showWordHighlight = showWordHighlight.readEnabled(),
                        favoriteWords = favoriteWords.value,
                        subtitleFontSize = subtitleFontSize.readFloat(),
                        showTranslations = showTranslations.readEnabled()
                    )
                }
            }

            // With an empty list, size - 1 is -1, so both canGoPrevious and canGoNext are false.
            VideoControlBar(
                isPlaying = isPlaying(playback),
                canGoPrevious = currentIndex > 0,
                canGoNext = currentIndex < stateListSubtitle(subtitles).size - 1,
                onPlayPause = {
                    val playing = isPlaying(playback)
                    if (isPodcast) {
                        stateExoPlayer(exoPlayer)?.let { if (playing) it.pause() else it.play() }
                    } else {
                        stateWebView(webViewRef)?.evaluateJavascript(if (playing) "pauseVideo()" else "playVideo()", null)
                    }
                    setPlaying(playback, !playing)
                    setShowPlayPauseIcon(playback, true)
                },
                onPrevious = { stepToSubtitle(currentSubtitleIndexOf(playback) - 1, PreviousSubtitleLoopJobUpdater(loopJob)) },
                onNext = { stepToSubtitle(currentSubtitleIndexOf(playback) + 1, NextSubtitleLoopJobUpdater(loopJob)) },
                isLooping = isLooping(playback),
                onToggleLoop = {
                    if (isLooping(playback)) {
                        stopLooping(stateJob(loopJob))
                        loopJob.setJob(null)
                        setLooping(playback, false)
                    } else {
                        setLooping(playback, true)
                        startLooping(
                            stateListSubtitle(subtitles), currentSubtitleIndexOf(playback), playbackSpeedOf(playback),
                            stateWebView(webViewRef), scope, LoopJobUpdater(loopJob), stateExoPlayer(exoPlayer), isPodcast
                        )
                    }
                },
                isListeningMode = isListeningMode.readToggle(),
                onToggleListeningMode = { isListeningMode.writeToggle(!isListeningMode.readToggle()) },
                playbackSpeed = playbackSpeedOf(playback),
                onShowSpeedSlider = { setShowSpeedMenu(playback, true) },
                hasSubtitles = stateListSubtitle(subtitles).isNotEmpty(),
                hasDejaSubtitles = hasDejaSubtitlesOf(generation),
                isGeneratingDeja = generatingDejaOf(generation),
                onGenerateDeja = onGenerateSubtitles,
                showTranslations = showTranslations.readEnabled(),
                onToggleTranslations = { settingsManager.setShowTranslations(!showTranslations.readEnabled()) },
                hasTranslations = hasTranslationsOf(generation),
                showPhraseHighlight = showPhraseHighlight.readEnabled(),
                onTogglePhraseHighlight = { settingsManager.setShowPhraseHighlight(!showPhraseHighlight.readEnabled()) },
                hasPhrases = hasPhrasesOf(generation)
            )
        }
    }

    // Receives the loop flag, job and player references with onLoopJobUpdate, so a speed change
    // can swap the stored loop job.
    SpeedMenuDialogWrapper(
        showDialog = showSpeedMenuOf(playback),
        currentSpeed = playbackSpeedOf(playback),
        isLooping = isLooping(playback),
        subtitles = stateListSubtitle(subtitles),
        currentIndex = currentIndex,
        webViewRef = stateWebView(webViewRef),
        loopJob = stateJob(loopJob),
        onSpeedChange = { setPlaybackSpeed(playback, it) },
        onDialogDismiss = { setShowSpeedMenu(playback, false) },
        onLoopJobUpdate = { loopJob.setJob(it) },
        exoPlayer = stateExoPlayer(exoPlayer),
        isPodcast = isPodcast
    )

    // onClearWordData clears translation, phonetics and references but keeps the word, context and
    // favorite flag.
    WordDetailDialog(
        showDialog = sheets.readShowWordDetail(),
        word = sheets.readSelectedWord(),
        translation = sheets.readWordTranslation(),
        phonetic = sheets.readWordPhonetic(),
        ukPhonetic = sheets.readUkPhonetic(),
        usPhonetic = sheets.readUsPhonetic(),
        hasAudio = sheets.readWordHasAudio(),
        isFavorite = sheets.readWordIsFavorite(),
        contextSentence = sheets.readWordContextSentence(),
        recentSentences = sheets.readWordReferences(),
        wordDetailViewModel = wordDetailViewModel,
        userPreferencesRepository = repository,
        favoriteWords = favoriteWords.value,
        onDismiss = { sheets.writeShowWordDetail(false) },
        onClearWordData = {
            sheets.writeWordTranslation(null)
            sheets.writeWordPhonetic(null)
            sheets.writeUkPhonetic(null)
            sheets.writeUsPhonetic(null)
            sheets.writeWordReferences(emptyList())
        },
        onUpdateFavoriteState = { sheets.writeWordIsFavorite(it) },
        onUpdateFavoriteWords = { favoriteWords.writeStringList(it) }
    )

    // On clear, the sentence and stored analysis are reset. The subtitle id stays until the next
    // grammar request writes it.
    GrammarAnalysisDialog(
        showDialog = sheets.readShowGrammarAnalysis(),
        sentence = sheets.readSelectedSentenceForGrammar(),
        subtitleId = sheets.readSelectedSubtitleId(),
        existingAnalysis = sheets.readExistingGrammarAnalysis(),
        userPreferencesRepository = repository,
        onDismiss = { sheets.writeShowGrammarAnalysis(false) },
        onClearData = {
            sheets.writeSelectedSentenceForGrammar("")
            sheets.writeExistingGrammarAnalysis(null)
        }
    )

    // Drawn only when the flag is set and a phrase exists. Dismissing resets both so the next
    // click starts clean.
    if (sheets.readShowPhraseDetail()) {
        sheets.readSelectedPhrase()?.let { phrase ->
            PhraseDetailSheet(phrase = phrase, userPreferencesRepository = repository) {
                sheets.writeShowPhraseDetail(false)
                sheets.writeSelectedPhrase(null)
            }
        }
    }

    // Clearing subtitles also clears phrases and extracted indices, because those indices refer to
    // positions in the list being replaced.
    DejaSubtitleConfirmDialog(
        showDialog = showDejaConfirmDialogOf(dialogs),
        hasTranslations = hasTranslationsOf(generation),
        hasPhrases = hasPhrasesOf(generation),
        isGenerating = generatingDejaOf(generation),
        videoId = videoId,
        currentDatabaseId = currentDatabaseId.value,
        videoTitle = videoTitle,
        userPreferencesRepository = repository,
        generationJob = stateJob(dejaGenerationJob),
        rollingTranslationManager = rollingTranslationManager,
        rollingPhraseExtractionManager = rollingPhraseExtractionManager,
        onDialogDismiss = { setShowDejaConfirmDialog(dialogs, false) },
        onGeneratingStateChange = { setGeneratingDeja(generation, it) },
        onGenerationJobUpdate = { dejaGenerationJob.setJob(it) },
        onSubtitlesCleared = {
            subtitles.writeSubtitles(emptyList())
            videoPhrases.writePhraseList(emptyList())
            extractedPhrasesIndices.writeIdSet(emptySet())
        },
        onSubtitlesLoaded = { subtitles.writeSubtitles(it) },
        onDejaSubtitlesDetected = { setHasDejaSubtitles(generation, it) },
        onPhrasesDetected = { setHasPhrases(generation, it) },
        onTranslationsDetected = { setHasTranslations(generation, it) },
        onError = { errorMessage.value = it }
    )

    // Gets the WebView and duration for collection. Like the loader, it can set the database id,
    // subtitles and loading flag.
    BilibiliSubtitleConfirmDialog(
        showDialog = showBilibiliSubtitleConfirmDialogOf(dialogs),
        videoId = videoId,
        videoTitle = videoTitle,
        videoDuration = stateDouble(videoDuration),
        isCollecting = collectingBilibiliSubtitlesOf(dialogs),
        webViewRef = stateWebView(webViewRef),
        userPreferencesRepository = repository,
        collectionJob = stateJob(bilibiliCollectionJob),
        onDialogDismiss = { setShowBilibiliSubtitleConfirmDialog(dialogs, false) },
        onCollectingStateChange = { setCollectingBilibiliSubtitles(dialogs, it) },
        onCollectionJobUpdate = { bilibiliCollectionJob.setJob(it) },
        onSubtitlesLoaded = { subtitles.writeSubtitles(it) },
        onDatabaseIdUpdated = { currentDatabaseId.value = it },
        onLoadingStateChange = { isLoadingSubtitles.writeFlag(it) },
        onError = { errorMessage.value = it },
        onDejaSubtitlesDetected = { setHasDejaSubtitles(generation, it) },
        onPhrasesDetected = { setHasPhrases(generation, it) }
    )

    // Cloud transcription shows its progress through isCloudTranscribing. The series name falls
    // back from podcast name to channel name.
    PodcastSubtitleConfirmDialog(
        showDialog = showPodcastSubtitleConfirmDialogOf(dialogs),
        videoDuration = stateDouble(videoDuration),
        context = context,
        episodeUuid = episodeUuid,
        seriesName = podcastName ?: channelName,
        episodeTitle = videoTitle,
        audioUrl = podcastAudioUrl,
        coverImageUrl = episodeImageUrl,
        getAccessToken = { stateString(accessToken) },
        onDialogDismiss = { setShowPodcastSubtitleConfirmDialog(dialogs, false) },
        onShowProgress = { setStateBoolean(isCloudTranscribing, true) },
        onHideProgress = { setStateBoolean(isCloudTranscribing, false) },
        onSubtitlesLoaded = { subtitles.writeSubtitles(it) },
        onDatabaseIdUpdated = { currentDatabaseId.value = it },
        onError = { errorMessage.value = it },
        onLoadingStateChange = { isLoadingSubtitles.writeFlag(it) }
    )

    // The same dismiss object closes the dialog from outside taps and from the screen's own close
    // action.
    if (stateBoolean(showWhisperModelManager)) {
        Dialog(
            onDismissRequest = DismissWhisperModelManager(showWhisperModelManager),
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            WhisperModelManagerScreen(onDismiss = DismissWhisperModelManager(showWhisperModelManager))
        }
    }

    // 设置（字幕显示、听力模式、短语高亮等），播客存储页从这里打开
    if (sheets.readShowSettings()) {
        Dialog(
            onDismissRequest = { sheets.writeShowSettings(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            SettingsScreen(
                onDismiss = { sheets.writeShowSettings(false) },
                onNavigateToPodcastStorage = { setStateBoolean(showPodcastStorage, true) }
            )
        }
    }
    // Shown independently of settings. Its dismiss also bumps cacheRefreshTrigger.
    if (stateBoolean(showPodcastStorage)) {
        Dialog(
            onDismissRequest = { setStateBoolean(showPodcastStorage, false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            PodcastCacheView(onDismiss = {
                setStateBoolean(showPodcastStorage, false)
                // 缓存可能已被删除，刷新顶部栏的缓存状态
                cacheRefreshTrigger.writeIntState(cacheRefreshTrigger.readIntState() + 1)
            })
        }
    }
}
