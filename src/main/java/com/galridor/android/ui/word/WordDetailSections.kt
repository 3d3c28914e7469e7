/*
 * Provides the pieces of the word detail page: a header with the word, phonetics, translation and
 * an optional pronounce button, two statistic cards, loading and empty placeholders, and one card
 * per video listing where the word occurs. None of them hold state. Every action leaves through a
 * callback, and a reference tap reports the video and the subtitle's start time.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.VideoInfo
import com.galridor.android.data.model.Word
import com.galridor.android.data.model.WordReference
import com.galridor.android.ui.components.TimedLine
import com.galridor.android.ui.components.studyCard

/**
 * 单词页头部：单词、音标、释义和发音按钮（有音频时）
 */
@Composable
fun WordHeaderSection(word: Word, onPronounceClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = word.text, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            // Without audio, no button is drawn and onPronounceClick is never wired to anything.
            if (word.hasAudio) {
                IconButton(onClick = onPronounceClick) {
                    Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = "发音", tint = Color(0xFF1DB954))
                }
            }
        }
        // phoneticText keeps the UK and US forms when either exists, and falls back to phonetic
        // only when both are null. For example, uk "a" and us "b" give "英 a   美 b", only phonetic
        // "c" gives "c", and all null gives null, so no line is drawn.
        phoneticText(word.ukPhonetic, word.usPhonetic, word.phonetic)?.let {
            Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
        }
        word.translation?.let {
            Text(text = it, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** 英美音标，都没有时用通用音标 */
internal fun phoneticText(ukPhonetic: String?, usPhonetic: String?, phonetic: String?): String? =
    listOfNotNull(ukPhonetic?.let { "英 $it" }, usPhonetic?.let { "美 $it" })
        .ifEmpty { listOfNotNull(phonetic) }
        .joinToString("   ")
        .ifEmpty { null }

/**
 * 统计：出现次数与视频数
 */
@Composable
fun StatisticsSection(totalOccurrences: Int, videoCount: Int) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Equal weights split the row in half, however many digits each value has.
        StatBox(value = totalOccurrences, label = "出现次数", modifier = Modifier.weight(1f))
        StatBox(value = videoCount, label = "视频数", modifier = Modifier.weight(1f))
    }
}

@Composable
private fun StatBox(value: Int, label: String, modifier: Modifier) {
    // The caller's weight modifier comes first, and studyCard is applied on top of it.
    Column(modifier = modifier.studyCard()) {
        Text(text = "$value", color = Color(0xFF1DB954), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(text = label, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
    }
}

@Composable
fun LoadingReferencesView() {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFF1DB954))
    }
}

@Composable
fun EmptyReferencesView() {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text = "暂无视频中的出现记录", color = Color.White.copy(alpha = 0.6f))
    }
}

/**
 * 一个视频里的出现记录，按开始时间排列；点击跳到视频的该时间
 */
@Composable
fun VideoReferenceGroup(
    videoTitle: String,
    references: List<WordReference>,
    onVideoClick: (VideoInfo, Double) -> Unit
) {
    Column(modifier = Modifier.studyCard()) {
        Text(text = videoTitle, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        // Sorting here keeps lines in order even when a caller passes an unsorted list. Each line
        // captures its own reference, so a tap hands that line's video and start time to
        // onVideoClick.
        references.sortedWith(VideoReferenceGroupComparator()).forEach { ref ->
            TimedLine(ref.subtitle.startTime, ref.highlightedContext) { onVideoClick(ref.subtitle.video, ref.subtitle.startTime) }
        }
    }
}
