package com.galridor.android.ui.anki

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.ui.word.WordDetailViewModel

/**
 * 单词卡片视图：正面是单词，背面是音标、释义和视频例句
 */
@Composable
fun AnkiWordCardView(
    card: AnkiCard,
    showBack: Boolean,
    onFlip: () -> Unit,
    onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // 发音沿用单词详情页的播放逻辑
    val wordDetailViewModel: WordDetailViewModel = viewModel()
    val pronounce = { wordDetailViewModel.playPronunciation(card.wordText) }

    AnkiCardFrame(
        card, showBack, onFlip, modifier,
        front = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = card.wordText, fontSize = 36.sp, fontWeight = FontWeight.Bold, color = Color.White)
                IconButton(onClick = pronounce) { WordCardFrontPronounceIcon() }
            }
        }
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = card.wordText, fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
                IconButton(onClick = pronounce) { WordCardBackPronounceIcon() }
            }
            val phonetics = listOfNotNull(
                card.wordUkPhonetic?.let { "英 /$it/" },
                card.wordUsPhonetic?.let { "美 /$it/" }
            ).ifEmpty { listOfNotNull(card.wordPhonetic?.let { "/$it/" }) }
            if (phonetics.isNotEmpty()) {
                Text(text = phonetics.joinToString("  "), fontSize = 14.sp, color = Color.White.copy(alpha = 0.6f))
            }
        }
        card.wordTranslation?.let { translation ->
            item { Text(text = translation, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Color.Green) }
        }
        items(card.exampleSentences.orEmpty()) { example ->
            val videoId = example.videoId
            AnkiInfoBlock(
                background = Color.White.copy(alpha = 0.05f),
                modifier = Modifier.clickable(enabled = videoId != null && onVideoClick != null) {
                    if (videoId != null) {
                        onVideoClick?.invoke(videoId.toString(), example.videoTitle ?: "", example.videoPlatform ?: "", example.startTime ?: 0.0)
                    }
                }
            ) {
                Text(text = createHighlightedText(example.text, card.wordText), fontSize = 16.sp, lineHeight = 22.sp)
                example.translation?.let { Text(text = it, fontSize = 13.sp, color = Color.White.copy(alpha = 0.6f)) }
                example.videoTitle?.let { title ->
                    val time = example.startTime?.let { " · ${formatTime(it)}" } ?: ""
                    Text(text = "▶ $title$time", fontSize = 11.sp, color = Color.Green.copy(alpha = 0.7f), maxLines = 1)
                }
            }
        }
    }
}

/**
 * 单词和长句卡片共用的外框：深色渐变底、状态和难度标签；正面点击翻转，背面是可滚动列表
 */
@Composable
internal fun AnkiCardFrame(
    card: AnkiCard,
    showBack: Boolean,
    onFlip: () -> Unit,
    modifier: Modifier,
    front: @Composable () -> Unit,
    back: LazyListScope.() -> Unit
) {
    val gradient = Brush.linearGradient(listOf(Color(0xFF1C1C1E), Color(0xFF141416), Color(0xFF0F0F10)))
    Column(
        modifier = modifier
            .fillMaxSize()
            .clickable(enabled = !showBack) { onFlip() }
            .background(gradient, RoundedCornerShape(20.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StatusBadge(card)
            DifficultyBadge(card)
        }
        if (!showBack) {
            Spacer(modifier = Modifier.weight(1f))
            front()
            Spacer(modifier = Modifier.weight(1f))
            Text(text = "点击翻转查看答案", fontSize = 12.sp, color = Color.White.copy(alpha = 0.5f))
        } else {
            Spacer(modifier = Modifier.height(20.dp))
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = back
            )
        }
    }
}
