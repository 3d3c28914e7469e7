/*
 * Draws a two-sided Compose flashcard for a phrase card, choosing the side from the caller's
 * showBack flag and reporting front taps through onFlip. The front builds a cloze sentence with
 * createClozeText and can show the Chinese meaning, the video title and the start time. The back
 * lists the phrase, the meaning, the sentence highlighted by createHighlightedText, its
 * translation and a video row in a scrolling column. Both sides reuse the same status and
 * difficulty badges. extractVideoIdFromUrl turns a stored video URL into a platform id and falls
 * back to the database id when it cannot.
 */
package com.galridor.android.ui.anki

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.data.model.AnkiCardState
import com.galridor.android.data.model.PhraseSentence
import java.util.regex.Pattern

/**
 * 词组卡片视图，点击正面可翻到背面
 */
@Composable
fun AnkiPhraseCardView(
    card: AnkiCard,
    showBack: Boolean,
    onFlip: () -> Unit,
    onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The tap handler is enabled only while the front shows, so taps on the back do nothing here;
    // turning the card back over is left to whoever owns showBack.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(enabled = !showBack) { onFlip() },
        contentAlignment = Alignment.TopStart
    ) {
        // Only the back receives onVideoClick, because the front has no clickable video element.
        if (showBack) {
            PhraseCardBackView(card, onVideoClick)
        } else {
            PhraseCardFrontView(card)
        }
    }
}

/**
 * 词组卡片正面
 */
@Composable
private fun PhraseCardFrontView(card: AnkiCard) {
    val context = LocalContext.current
    // remember with no keys reads the preference once when this view enters composition, so a
    // changed setting appears only after the view is composed again from scratch.
    val prefs = remember { context.getSharedPreferences("anki_settings", android.content.Context.MODE_PRIVATE) }
    val showPhraseMeaningOnFront = remember {
        // Defaults to true, so the meaning shows on the front until the setting is switched off.
        prefs.getBoolean("show_phrase_meaning_on_front", true)
    }

    // Same three dark stops as the back side, so both faces look alike when flipped.
    val gradient = Brush.linearGradient(
        colors = listOf(
            Color(0xFF1C1C1E),
            Color(0xFF141416),
            Color(0xFF0F0F10)
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(gradient, RoundedCornerShape(20.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Status badges
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With SpaceBetween the status badge sits at the left edge and the difficulty badge at
            // the right.
            StatusBadge(card)
            DifficultyBadge(card)
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Sentence with cloze deletion
        val phraseSentence = card.phraseSentence
        // Without a phrase sentence there is nothing to blank out, so the fallback shows
        // contentText, or wordText when contentText is null, as a large bold headword instead.
        if (phraseSentence != null) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Chinese meaning in green (控制显示开关)
                if (showPhraseMeaningOnFront) {
                    // The meaning block needs both the setting and a non-null chineseMeaning; if
                    // either is missing the cloze sentence moves to the top of this column.
                    phraseSentence.chineseMeaning?.let { chinese ->
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "释义",
                                fontSize = 12.sp,
                                color = Color.Green.copy(alpha = 0.7f)
                            )
                            Text(
                                text = chinese,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = Color.Green
                            )
                        }
                    }
                }

                // English sentence with cloze deletion
                // 使用 originalPhrase（如 "has got"）而不是 wordText
                // 将原词组替换为下划线，保留其他词
                Text(
                    text = createClozeText(phraseSentence.sentence, phraseSentence.originalPhrase),
                    fontSize = 20.sp,
                    lineHeight = 28.sp,
                    color = Color.White
                )

                // Video source
                phraseSentence.videoTitle?.let { title ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayCircleOutline,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Green.copy(alpha = 0.7f)
                        )
                        Text(
                            text = title,
                            fontSize = 12.sp,
                            color = Color.Green.copy(alpha = 0.7f),
                            maxLines = 1
                        )
                        // The time chip shows only when startTime is present, and the whole row
                        // shows only when videoTitle is present, so a start time without a title
                        // is never displayed.
                        phraseSentence.startTime?.let { startTime ->
                            Spacer(modifier = Modifier.width(8.dp))
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Schedule,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = Color.White.copy(alpha = 0.5f)
                                )
                                Text(
                                    text = formatTime(startTime),
                                    fontSize = 10.sp,
                                    color = Color.White.copy(alpha = 0.5f)
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // 如果没有 phraseSentence，显示 contentText 或 wordText
            Text(
                text = card.contentText ?: card.wordText,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
        }

        // The parent column uses SpaceBetween, so this hint and the trailing 40dp spacer are
        // pushed toward the bottom, below the sentence block.
        Text(
            text = "点击翻转查看答案",
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.5f)
        )

        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * 词组卡片背面
 */
@Composable
private fun PhraseCardBackView(
    card: AnkiCard,
    onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)?
) {
    val gradient = Brush.linearGradient(
        colors = listOf(
            Color(0xFF1C1C1E),
            Color(0xFF141416),
            Color(0xFF0F0F10)
        )
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(gradient, RoundedCornerShape(20.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StatusBadge(card)
            DifficultyBadge(card)
        }

        // Below this spacer the LazyColumn takes the remaining height through weight(1f), so long
        // meaning and sentence blocks scroll while the badge row stays fixed.
        Spacer(modifier = Modifier.height(20.dp))

        // Content
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Phrase header
            item {
                CardBackHeader(card = card)
            }

            // Chinese Meaning
            card.phraseSentence?.chineseMeaning?.let { chinese ->
                item {
                    // The meaning item is added only when both phraseSentence and its
                    // chineseMeaning are non-null.
                    ChineseMeaningCard(chinese = chinese)
                }
            }

            // English Sentence
            card.phraseSentence?.let { sentence ->
                item {
                    // The sentence item and the optional video item are both inside the
                    // phraseSentence check, so a card without a phrase sentence shows only the
                    // header on its back.
                    SentenceCard(
                        sentence = sentence
                    )
                }

                // Video title for navigation
                sentence.videoTitle?.let { title ->
                    item {
                        // The video row is built from the sentence, the optional callback and the
                        // title by PhraseCardBackVideoItem and drawn by calling its invoke inside
                        // this lazy item.
                        with(PhraseCardBackVideoItem(sentence, onVideoClick, title)) { invoke() }
                    }
                }
            }
        }
    }
}

/**
 * 背面标题：词组本身
 */
@Composable
private fun CardBackHeader(card: AnkiCard) {
    // Fallback chain: originalPhrase when a phrase sentence has one, then contentText, then
    // wordText, the same order the front uses when no phrase sentence exists.
    Text(
        text = card.phraseSentence?.originalPhrase ?: card.contentText ?: card.wordText,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        color = Color.White
    )
}

/**
 * 卡片背面里的圆角小块（释义、例句）
 */
@Composable
internal fun AnkiInfoBlock(
    background: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Shared rounded block: it fills the width, and the caller's content runs in a ColumnScope
    // with 6dp between its children.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content
    )
}

/**
 * 中文释义（绿色）
 */
@Composable
private fun ChineseMeaningCard(chinese: String) {
    // The translucent green fill at alpha 0.08 keeps the full-green meaning text readable on the
    // dark card.
    AnkiInfoBlock(background = Color.Green.copy(alpha = 0.08f)) {
        Text(text = "释义", fontSize = 12.sp, color = Color.Green.copy(alpha = 0.7f))
        Text(text = chinese, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Color.Green)
    }
}

/**
 * 例句：词组高亮，下面是翻译
 */
@Composable
private fun SentenceCard(sentence: PhraseSentence) {
    AnkiInfoBlock(background = Color.White.copy(alpha = 0.05f)) {
        // No color is set here because createHighlightedText already colors every span white or
        // black-on-green.
        Text(
            text = createHighlightedText(sentence.sentence, sentence.originalPhrase),
            fontSize = 18.sp,
            lineHeight = 26.sp
        )
        // The translation line is omitted when translation is null, leaving only the highlighted
        // sentence in the block.
        sentence.translation?.let {
            Text(text = it, fontSize = 14.sp, color = Color.White.copy(alpha = 0.6f))
        }
    }
}

/**
 * 创建完形填空文本
 * 例如：原句 "He has got a problem"，词组 "has got"
 * 结果显示：He ____ ____ a problem（以绿色显示下划线）
 */
private fun createClozeText(sentence: String, originalPhrase: String?): AnnotatedString {
    // Builds the sentence with each case-insensitive whole-phrase match replaced by one green
    // underlined "____" per word of the phrase; text outside the matches is copied unchanged.
    return buildAnnotatedString {
        if (originalPhrase == null || originalPhrase.isEmpty()) {
            append(sentence)
            return@buildAnnotatedString
        }

        // 查找原词组在句子中的位置（不区分大小写）
        val pattern = Pattern.compile("\\b" + Pattern.quote(originalPhrase) + "\\b", Pattern.CASE_INSENSITIVE)
        // Pattern.quote makes any regex characters in the phrase literal, and the \b anchors stop
        // matches inside longer words, so "got" would not match within "gotten".
        val matcher = pattern.matcher(sentence)

        var lastEnd = 0
        // Every match is replaced, not just the first. For "He has got a problem and has got time"
        // with phrase "has got", the result is "He ____ ____ a problem and ____ ____ time".
        while (matcher.find()) {
            // 添加词组之前的文本
            append(sentence.substring(lastEnd, matcher.start()))

            // 计算词组的单词数（按空白分割）
            val wordCount = originalPhrase.trim().split(Regex("\\s+")).size

            // 添加绿色下划线（每个单词一个）
            for (wordIdx in 0 until wordCount) {
                // The word count comes from the trimmed phrase split on whitespace, not from the
                // matched text, so " has  got " still yields two blanks.
                withStyle(
                    style = SpanStyle(
                        color = Color.Green,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append("____")
                }
                // 单词之间添加空格（除了最后一个）
                if (wordIdx < wordCount - 1) {
                    // The spaces between blanks are added outside withStyle, so only the
                    // underscores get the green underline.
                    append(" ")
                }
            }

            // lastEnd marks where the next copy of unmatched text starts; if nothing matched it
            // stays 0 and the final append copies the whole sentence.
            lastEnd = matcher.end()
        }

        // 添加剩余的文本
        if (lastEnd < sentence.length) {
            // When the sentence ends with the phrase, lastEnd equals its length and nothing more
            // is appended.
            append(sentence.substring(lastEnd))
        }
    }
}

/**
 * 格式化时间（秒 -> m:ss）
 */
internal fun formatTime(seconds: Double): String {
    // toInt truncates the fraction before splitting into minutes and seconds: 125.7 becomes 125,
    // then 2 minutes and 5 seconds, formatted as "2:05" with the seconds zero-padded to two
    // digits.
    val totalSeconds = seconds.toInt()
    val minutes = totalSeconds / 60
    val remainingSeconds = totalSeconds % 60
    return "%d:%02d".format(minutes, remainingSeconds)
}

/**
 * Highlight the original phrase in the sentence.
 *
 * @param sentence The sentence to highlight.
 * @param originalPhrase The original phrase text as it appears in the sentence (e.g., "has got").
 *
 * 句子白色，当前词组绿色背景+黑色字体
 */
internal fun createHighlightedText(sentence: String, originalPhrase: String?): AnnotatedString {
    return buildAnnotatedString {
        // A null or empty phrase yields the whole sentence as a single white span.
        if (originalPhrase == null || originalPhrase.isEmpty()) {
            // 如果没有原词组，整个句子使用白色
            withStyle(style = SpanStyle(color = Color.White)) {
                append(sentence)
            }
        } else {
            // Uses the same quoted, word-bounded, case-insensitive pattern as createClozeText, so
            // the back highlights exactly the spans the front blanked out.
            val pattern = Pattern.compile("\\b" + Pattern.quote(originalPhrase) + "\\b", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(sentence)

            var lastEnd = 0
            // Each match alternates a white span for the gap before it with a highlighted span for
            // the match, then moves lastEnd forward.
            while (matcher.find()) {
                // 词组之前的普通文本：白色
                withStyle(style = SpanStyle(color = Color.White)) {
                    append(sentence.substring(lastEnd, matcher.start()))
                }

                // 当前词组：绿色背景+黑色字体
                withStyle(
                    style = SpanStyle(
                        color = Color.Black,
                        background = Color.Green
                    )
                ) {
                    // The text is copied from the sentence, not from originalPhrase, so its casing
                    // is kept: phrase "has got" in "I Has Got it" shows "Has Got".
                    append(sentence.substring(matcher.start(), matcher.end()))
                }

                lastEnd = matcher.end()
            }

            // 剩余文本：白色
            if (lastEnd < sentence.length) {
                // Trailing text after the last match, or the whole sentence when nothing matched,
                // is added in white.
                withStyle(style = SpanStyle(color = Color.White)) {
                    append(sentence.substring(lastEnd))
                }
            }
        }
    }
}

// MARK: - Status Badge

@Composable
internal fun StatusBadge(card: AnkiCard) {
    // The numeric card.state is mapped through AnkiCardState.fromValue, and each of the four
    // states gets its own dot color and English label.
    val state = AnkiCardState.fromValue(card.state)
    val (color, text) = when (state) {
        AnkiCardState.NEW -> Pair(Color(0xFF2196F3), "New")
        AnkiCardState.LEARNING -> Pair(Color(0xFFFF9800), "Learning")
        AnkiCardState.REVIEW -> Pair(Color(0xFF4CAF50), "Review")
        AnkiCardState.RELEARNING -> Pair(Color(0xFFF44336), "Relearning")
    }

    // The pill is a translucent white rounded background with a small colored dot to the left of
    // the label.
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(color, CircleShape)
        )
        Text(
            text = text,
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.7f)
        )
    }
}

@Composable
internal fun DifficultyBadge(card: AnkiCard) {
    val difficulty = card.difficulty
    // Branches are checked in order, so the thresholds split difficulty into below 3.0 for Easy,
    // 3.0 up to below 7.0 for Medium, and 7.0 or above for Hard; for example, 5.2 gives an orange
    // Medium.
    val (color, text) = when {
        // A null difficulty gives a gray badge labeled "New" when reps is 0 and "Medium"
        // otherwise.
        difficulty == null -> Pair(Color.Gray, if (card.reps == 0) "New" else "Medium")
        difficulty < 3.0 -> Pair(Color.Green, "Easy")
        difficulty < 7.0 -> Pair(Color(0xFFFF9800), "Medium")
        else -> Pair(Color.Red, "Hard")
    }

    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the flame icon's tint changes with difficulty; the label text stays translucent
        // white.
        Icon(
            imageVector = Icons.Default.LocalFireDepartment,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = color
        )
        Text(
            text = text,
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.7f)
        )
    }
}

/**
 * 从视频 URL 中提取视频 ID
 * 支持 YouTube 和 Bilibili 的 URL 格式，提取失败时使用数据库 ID
 */
internal fun extractVideoIdFromUrl(videoUrl: String?, platform: String, databaseId: Int? = null): String {
    // A null or blank URL returns before the platform is checked, so even a podcast falls back to
    // the database id, or to an empty string when that is null too.
    if (videoUrl.isNullOrBlank()) {
        Log.w("AnkiPhraseCard", "⚠️ videoUrl为空，使用数据库ID: $databaseId")
        return databaseId?.toString() ?: ""
    }

    // The platform is lowercased first, so "YouTube" and "youtube" take the same branch.
    return when (platform.lowercase()) {
        "youtube" -> {
            val youtubePatterns = listOf(
                Regex("""(?:youtube\.com/watch\?v=|youtu\.be/)([^&\n?#]+)"""),
                Regex("""youtube\.com/embed/([^&\n?#]+)"""),
                Regex("""youtube\.com/v/([^&\n?#]+)""")
            )
            for (pattern in youtubePatterns) {
                val match = pattern.find(videoUrl)
                if (match != null) {
                    val videoId = match.groupValues[1]
                    Log.d("AnkiPhraseCard", "✅ 提取YouTube ID: $videoId from $videoUrl")
                    return videoId
                }
            }
            Log.w("AnkiPhraseCard", "⚠️ 无法从URL提取YouTube ID: $videoUrl，使用数据库ID: $databaseId")
            databaseId?.toString() ?: ""
        }
        "bilibili" -> {
            // Takes the first "BV" followed by letters and digits anywhere in the URL, whatever
            // comes before or after it.
            val bvPattern = Regex("""(BV[a-zA-Z0-9]+)""")
            val match = bvPattern.find(videoUrl)
            if (match != null) {
                val bvId = match.groupValues[1]
                Log.d("AnkiPhraseCard", "✅ 提取Bilibili BV号: $bvId from $videoUrl")
                return bvId
            }
            Log.w("AnkiPhraseCard", "⚠️ 无法从URL提取Bilibili BV号: $videoUrl，使用数据库ID: $databaseId")
            databaseId?.toString() ?: ""
        }
        // A podcast's video id is its audio address, which the URL is.
        "podcast" -> videoUrl
        else -> {
            // Unrecognized platforms skip URL parsing entirely and use the database-id fallback
            // directly.
            Log.w("AnkiPhraseCard", "⚠️ 未知平台: $platform，使用数据库ID: $databaseId")
            databaseId?.toString() ?: ""
        }
    }
}
