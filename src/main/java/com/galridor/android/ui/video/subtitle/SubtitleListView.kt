/*
 * Shows a video's subtitles as a black, scrollable list that follows playback, or a centered
 * empty-state message when there are none. The caller owns the current index and the list state,
 * and an effect keyed on that index scrolls the matching row into view whenever it changes. Each
 * row goes through SubtitleItem, which passes highlight, font-size and translation settings to
 * SubtitleRowView. A tap reports the row's index, and a long press hands the subtitle to the save
 * callback. isSentenceSaved is called once per composed row.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.api.VideoPhrase

/**
 * 字幕列表视图
 */
@Composable
fun SubtitleListView(
    subtitles: List<Subtitle>,
    currentSubtitleIndex: Int,
    listState: LazyListState = rememberLazyListState(),
    onSubtitleClick: (Int) -> Unit,
    onSaveSentence: (Subtitle) -> Unit,
    isSentenceSaved: (String) -> Boolean = { false },
    onWordLongPress: ((String, String) -> Unit)? = null,
    showPhraseHighlight: Boolean = false,
    hasPhrases: Boolean = false,
    videoPhrases: List<VideoPhrase> = emptyList(),
    onPhraseClick: ((VideoPhrase) -> Unit)? = null,
    showWordHighlight: Boolean = false,
    favoriteWords: List<String> = emptyList(),
    subtitleFontSize: Float = 16f,  // 字幕字体大小
    showTranslations: Boolean = true,  // 是否显示中文翻译
    modifier: Modifier = Modifier
) {
    // 自动滚动到当前字幕
    LaunchedEffect(currentSubtitleIndex) {
        // The effect restarts only when the index changes, so swapping in a new list with the same
        // index does not scroll again. Here -1, or any index at or past the size, skips scrolling.
        // An empty list also fails this check, so nothing scrolls while the empty view is shown.
        // For example, index 3 scrolls to list index 4 and then applies the -400 pixel offset.
        if (currentSubtitleIndex >= 0 && currentSubtitleIndex < subtitles.size) {
            // 使用animateScrollToItem平滑滚动
            listState.animateScrollToItem(
                index = currentSubtitleIndex + 1,  // 顶部空白占据列表索引 0
                scrollOffset = -400  // 负偏移让当前字幕与顶部保持一段距离
            )
        }
    }

    // With no subtitles, listState is never attached to a list, and only the caller's modifier
    // reaches the empty view.
    if (subtitles.isEmpty()) {
        // 字幕为空时显示提示
        EmptySubtitleView(modifier = modifier)
    } else {
        // The 4.dp spacing applies between every pair of items, spacers included. The 20.dp
        // horizontal padding insets all rows equally.
        LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black),
            state = listState,
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // 顶部空白
            // This zero-height item takes LazyColumn index 0, so subtitle i sits at list index
            // i + 1. spacedBy still adds a 4.dp gap after it.
            item(content = SubtitleListViewLambdas.topSpacerItem)

            // Keys are positions, not content, so a row keeps its identity by position. Saved
            // state is looked up by text, so rows with identical text show the same saved flag.
            // isCurrent matches exactly one row only when the index is in range.
            itemsIndexed(subtitles, key = { index, _ -> index }) { index, subtitle ->
                SubtitleItem(
                    subtitle = subtitle,
                    index = index,
                    isCurrent = index == currentSubtitleIndex,
                    isSaved = isSentenceSaved(subtitle.text),
                    onClick = { onSubtitleClick(index) },
                    onLongPress = { onSaveSentence(subtitle) },
                    showPhraseHighlight = showPhraseHighlight,
                    hasPhrases = hasPhrases,
                    videoPhrases = videoPhrases,
                    onPhraseClick = onPhraseClick,
                    showWordHighlight = showWordHighlight,
                    favoriteWords = favoriteWords,
                    onWordLongPress = onWordLongPress,
                    fontSize = subtitleFontSize,  // 传递字体大小
                    showTranslations = showTranslations  // 传递是否显示中文翻译
                )
            }

            // 底部空白
            item(content = SubtitleListViewLambdas.bottomSpacerItem)
        }
    }
}

/**
 * 字幕列表中的一行：点击跳转，长按保存句子
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SubtitleItem(
    subtitle: Subtitle,
    index: Int,
    isCurrent: Boolean,
    isSaved: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    showPhraseHighlight: Boolean,
    hasPhrases: Boolean,
    videoPhrases: List<VideoPhrase>,
    onPhraseClick: ((VideoPhrase) -> Unit)?,
    showWordHighlight: Boolean,
    favoriteWords: List<String>,
    onWordLongPress: ((String, String) -> Unit)?,
    fontSize: Float,
    showTranslations: Boolean
) {
    // The long-press handler is renamed to onSave here. The same tap and long-press handlers are
    // also attached to the whole row through combinedClickable on the modifier.
    SubtitleRowView(
        subtitle = subtitle,
        isCurrentlyPlaying = isCurrent,
        onClick = onClick,
        onSave = onLongPress,
        isSaved = isSaved,
        onWordLongPress = onWordLongPress,
        showPhraseHighlight = showPhraseHighlight,
        hasPhrases = hasPhrases,
        videoPhrases = videoPhrases,
        onPhraseClick = onPhraseClick,
        showWordHighlight = showWordHighlight,
        favoriteWords = favoriteWords,
        subtitleFontSize = fontSize,
        showTranslations = showTranslations,
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongPress)
    )
}

/**
 * 空字幕视图
 */
@Composable
fun EmptySubtitleView(modifier: Modifier = Modifier) {
    // The Box fills the space on a black background and centers the column both ways.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // A null contentDescription makes the icon decorative, so accessibility services skip
            // it.
            Icon(
                imageVector = Icons.Default.Subtitles,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = Color.White.copy(alpha = 0.3f)
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The title text is brighter than the hint below it (0.6 versus 0.5 alpha) and larger
            // (16.sp versus 14.sp).
            Text(
                text = "暂无字幕",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The hint says subtitles will be fetched automatically once the video has loaded.
            Text(
                text = "视频加载完成后将自动获取字幕",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 14.sp
            )
        }
    }
}
