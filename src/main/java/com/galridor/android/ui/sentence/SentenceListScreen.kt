/*
 * Shows the user's saved sentences. The view model's sentence, loading, refreshing and error flows
 * are collected as state, each sentence is mapped to a display SentenceItem, and the result goes
 * into a pull-to-refresh list inside StudyScaffold. The rows and the closing ConfirmDeleteDialog
 * share two remembered states: the sentence pending deletion and the dialog flag. Rows receive
 * both, and the dialog's confirm and dismiss actions receive them too. The top-level helpers turn
 * a stored time string into seconds and find the platform and video ID of a link.
 */
package com.galridor.android.ui.sentence

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.YouTubeUtils
import com.galridor.android.data.repository.SentenceRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.components.ConfirmDeleteDialog
import com.galridor.android.ui.components.ErrorSnackbarEffect
import com.galridor.android.ui.components.RefreshableList
import com.galridor.android.ui.components.StudyScaffold
import com.galridor.android.ui.components.studyViewModel
import com.galridor.android.ui.components.studyRow
import com.galridor.android.ui.video.player.BilibiliPlayerHelper
import com.galridor.android.ui.video.player.YouTubePlayerHelper

/**
 * 我的句子：下拉刷新、左滑确认删除，点击在视频页从该句的时间开始播放
 * onNavigateToVideoDetail(videoId, videoTitle, platform, startTime)
 */
@Composable
fun SentenceListScreen(
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onNavigateToVideoDetail: (String, String, String, Double) -> Unit = NoOpVideoDetailNavigation,
    viewModel: SentenceViewModel = studyViewModel { SentenceViewModel(SentenceRepository(userPreferencesRepository)) }
) {
    // No initial value is given, so these must be StateFlows; each change recomposes the screen.
    val sentences by viewModel.sentences.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Remembered, so a pending delete survives recomposition. They are passed as MutableState
    // objects so rows and dialog actions can write them.
    val sentenceToDelete = remember { mutableStateOf<SentenceItem?>(null) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    ErrorSnackbarEffect(errorMessage, snackbarHostState, ClearErrorAction(viewModel))

    // Rebuilt on every recomposition. A null translation, title or URL becomes an empty string.
    // startTime is used whenever it is non-null, falling back to timestamp, then to an empty
    // string.
    val items = sentences.map {
        SentenceItem(
            id = it.id.toString(),
            text = it.text,
            translation = it.translation ?: "",
            videoTitle = it.videoTitle ?: "",
            videoUrl = it.videoUrl ?: "",
            timestamp = (it.startTime ?: it.timestamp)?.toString() ?: ""
        )
    }

    // Key and content type are looked up by index in items; NullContentType gives every row the
    // same type.
    StudyScaffold(title = "句子", onBack = onBack, snackbarHostState = snackbarHostState) { paddingValues ->
        RefreshableList(isRefreshing, { viewModel.refreshSentences() }, isLoading, items.size,
            key = ItemKeyAt(SentenceIdKey, items),
            contentType = ItemContentTypeAt(NullContentType, items),
            emptyText = "还没有句子",
            modifier = Modifier.padding(paddingValues)
        ) { index ->
            SentenceItemContent(items, index, sentenceToDelete, showDeleteConfirmation, onNavigateToVideoDetail)
        }
    }

    // Shown while the flag is set; the message is the pending sentence's text, or null when none
    // is pending.
    ConfirmDeleteDialog(
        showDeleteConfirmation.value, "删除句子", sentenceToDelete.value?.text,
        onConfirm = DeleteSentenceAction(sentenceToDelete, viewModel, showDeleteConfirmation),
        onDismiss = DismissDeleteConfirmationAction(showDeleteConfirmation, sentenceToDelete)
    )
}

/**
 * 句子行：原文、译文、视频标题与时间
 */
@Composable
fun SpotifySentenceRow(sentence: SentenceItem, onClick: () -> Unit) {
    Column(modifier = Modifier.studyRow(onClick)) {
        Text(text = sentence.text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        // Skipped for an empty translation, which includes one that was null in the source.
        if (sentence.translation.isNotEmpty()) {
            Text(text = sentence.translation, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        // Empty parts are dropped before joining, so a missing title leaves only the time. The
        // seconds are truncated: "1:05.8" parses to 65.8 and passes 65 to formatDuration.
        Text(
            text = listOf(sentence.videoTitle, YouTubeUtils.formatDuration(parseTimestamp(sentence.timestamp).toInt()))
                .filter { it.isNotEmpty() }.joinToString(" · "),
            color = Color(0xFF1DB954),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 视频链接所属平台："youtube"、"bilibili"，都不是时为空 */
fun detectPlatform(url: String): String = when {
    // Bilibili is tested first, so a link containing markers of both platforms is reported as
    // bilibili; matching is by substring anywhere in the string.
    url.contains("bilibili.com") || url.contains("b23.tv") -> "bilibili"
    url.contains("youtube.com") || url.contains("youtu.be") -> "youtube"
    else -> ""
}

/** 从视频链接取出平台上的视频 ID，取不到时为空 */
fun extractVideoId(url: String): String = when (detectPlatform(url)) {
    "bilibili" -> BilibiliPlayerHelper.extractVideoId(url)
    "youtube" -> YouTubePlayerHelper.extractVideoId(url)
    else -> null
} ?: ""

/** 时间转为秒：接受 "12.5" 秒数或 "m:ss"、"h:mm:ss"，无法解析时为 0 */
fun parseTimestamp(timestamp: String): Double {
    val parts = timestamp.trim().split(":")
    // Any part that is not a number makes the whole function return 0.0, because map is inline and
    // the return leaves parseTimestamp. An empty string gives one empty part and also yields 0.0.
    val numbers = parts.map { it.toDoubleOrNull() ?: return 0.0 }
    // Each part multiplies the running total by 60: "1:02:03" gives ((1×60)+2)×60+3 = 3723, and
    // "12.5" gives 12.5.
    return numbers.fold(0.0) { total, part -> total * 60 + part }
}
