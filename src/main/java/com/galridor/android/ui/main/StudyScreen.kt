/*
 * The study tab keeps two pieces of state: which module list is open and what is playing. While
 * something is playing, the player replaces everything else. module is left untouched, so leaving
 * the player returns to the list that started playback. Each list turns a tapped item into a
 * StudyPlayback, and the fullscreen callback follows whether playback is set.
 */
package com.galridor.android.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.anki.extractVideoIdFromUrl
import com.galridor.android.ui.phrase.PhraseListScreen
import com.galridor.android.ui.sentence.SentenceListScreen
import com.galridor.android.ui.video.VideoDetailScreen
import com.galridor.android.ui.video.VideoListScreen
import com.galridor.android.ui.word.WordListScreen

/**
 * A null module stands for the menu of module cards.
 */
private enum class StudyModule { VIDEOS, WORDS, PHRASES, SENTENCES }

/** 从学习列表打开的播放内容 */
private data class StudyPlayback(
    val videoId: String,
    val title: String,
    val platform: String,
    val startTime: Double = 0.0,
    val episodeUuid: String? = null,
    val podcastName: String? = null,
    val imageUrl: String? = null
)

/**
 * “语料”页：四个学习模块（音视频、单词、短语、句子）。列表在页内打开；从列表播放时播放器占满全屏，
 * 通过 onFullscreenChange 让 MainScreen 隐藏底部栏。
 */
@Composable
fun StudyScreen(
    userPreferencesRepository: UserPreferencesRepository,
    onFullscreenChange: (Boolean) -> Unit = StudyScreenNoOp
) {
    var module by remember { mutableStateOf<StudyModule?>(null) }
    var playback by remember { mutableStateOf<StudyPlayback?>(null) }
    val closeModule = { module = null }

    /**
     * Keyed on the Boolean, so the callback fires once at start with false and then only when
     * playback switches between set and unset, not when one item replaces another.
     */
    LaunchedEffect(playback != null) { onFullscreenChange(playback != null) }
    /**
     * Resets fullscreen to false when the screen leaves composition, even if playback was still
     * set.
     */
    DisposableEffect(Unit) { onDispose { onFullscreenChange(false) } }

    val current = playback
    if (current != null) {
        // While playing, back only closes the player; the module BackHandler below is not composed
        // on this path because of the early return.
        BackHandler { playback = null }
        VideoDetailScreen(
            videoId = current.videoId,
            videoTitle = current.title,
            videoPlatform = current.platform,
            repository = userPreferencesRepository,
            onNavigateBack = { playback = null },
            startTime = current.startTime,
            episodeImageUrl = current.imageUrl,
            episodeUuid = current.episodeUuid,
            podcastName = current.podcastName
        )
        return
    }

    /**
     * Disabled on the menu, so back there goes to whatever handler sits outside this screen.
     */
    BackHandler(enabled = module != null, onBack = closeModule)
    when (module) {
        // Whole videos start at 0.0 and carry the podcast episode UUID, series name and cover
        // image through to VideoDetailScreen.
        StudyModule.VIDEOS -> VideoListScreen(userPreferencesRepository, onBack = closeModule, onVideoClick = { video ->
            playback = StudyPlayback(
                video.platformVideoId, video.title, video.platform,
                episodeUuid = video.podcastEpisodeUuid, podcastName = video.podcastSeriesName, imageUrl = video.coverImageUrl
            )
        })
        // Word and phrase entries hold a video URL, so the ID is derived by extractVideoIdFromUrl
        // from URL, platform and stored id, and time becomes the start position.
        StudyModule.WORDS -> WordListScreen(userPreferencesRepository, onBack = closeModule, onVideoClick = { video, time ->
            playback = StudyPlayback(extractVideoIdFromUrl(video.url, video.platform, video.id), video.title, video.platform, time)
        })
        StudyModule.PHRASES -> PhraseListScreen(userPreferencesRepository, onBack = closeModule, onVideoClick = { video, time ->
            playback = StudyPlayback(extractVideoIdFromUrl(video.url, video.platform, video.id), video.title, video.platform, time)
        })
        StudyModule.SENTENCES -> SentenceListScreen(userPreferencesRepository, onBack = closeModule,
            onNavigateToVideoDetail = { videoId, title, platform, time -> playback = StudyPlayback(videoId, title, platform, time) })
        null -> LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            item {
                Text(
                    text = "学习",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp)
                )
            }
            // Each item's lambda only sets module; the when above then swaps the menu for that
            // list.
            item { with(StudyVideosItem { module = StudyModule.VIDEOS }) { invoke() } }
            item { with(StudyWordsItem { module = StudyModule.WORDS }) { invoke() } }
            item { with(StudyPhrasesItem { module = StudyModule.PHRASES }) { invoke() } }
            item { with(StudySentencesItem { module = StudyModule.SENTENCES }) { invoke() } }
        }
    }
}
