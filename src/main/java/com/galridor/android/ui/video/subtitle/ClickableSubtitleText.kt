/*
 * Renders one subtitle line as a wrapping row of separately tappable words. The text is split on
 * whitespace, and each word's character offset in the full text is checked against phrase ranges
 * from PhraseHighlightService; that check decides the word's animated underline and where a tap
 * goes. Words found in favoriteWords, after stripping punctuation and lowercasing, get a green
 * chip with black text when word highlighting is on. A long press sends the cleaned word with the
 * whole sentence. A tap goes to the phrase callback when the word is inside a phrase, otherwise to
 * the subtitle callback.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.VideoPhrase

/**
 * 可点击的字幕文本组件，支持单词长按和短语高亮显示
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun ClickableSubtitleText(
    text: String,
    isCurrentlyPlaying: Boolean,
    onWordLongPress: (String, String) -> Unit, // 参数：单词、原句文本
    showPhraseHighlight: Boolean = false,
    hasPhrases: Boolean = false,
    videoPhrases: List<VideoPhrase> = emptyList(),
    onPhraseClick: ((VideoPhrase) -> Unit)? = null,
    showWordHighlight: Boolean = false, // 是否显示生词高亮效果
    favoriteWords: List<String> = emptyList(), // 收藏单词列表
    onSubtitleClick: (() -> Unit)? = null, // 字幕点击回调
    fontSize: Float = 16f, // 字幕字体大小（sp）
    modifier: Modifier = Modifier
) {
    // 按任意空白分割文本
    val words = text.split(Regex("\\s+")) // 按任意空格分割
    
    // 获取短语匹配结果
    val phraseMatches = if (showPhraseHighlight && videoPhrases.isNotEmpty()) {
        // Each match carries start/end offsets into text and its phrase. When highlighting is off
        // or there are no phrases, the list is empty, so no word is underlined and every tap falls
        // through to onSubtitleClick.
        PhraseHighlightService.findPhraseMatches(text, videoPhrases)
    } else {
        emptyList()
    }
    
    // 使用FlowRow确保长文本能正确换行，各行对齐
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp), // 水平间距
        verticalArrangement = Arrangement.spacedBy(0.dp) // 行间距为0，因为我们已经有行间距控制
    ) {
        // Search cursor that moves forward through text so a repeated word resolves to its next
        // occurrence. In "go go", the first "go" is found at 0 and the cursor moves to 2, so the
        // second is found at 3.
        var wordStartIndex = 0
        
        // Leading whitespace makes split return an empty first token, which the isNotEmpty check
        // skips.
        words.forEach { word ->
            if (word.isNotEmpty()) {
                // 计算单词在原文中的位置
                val wordStart = text.indexOf(word, wordStartIndex)
                // End is exclusive. A word belongs to a phrase when its start offset lies in
                // [match.start, match.end), so a word that starts inside a phrase counts even if
                // it runs past the end.
                val wordEnd = wordStart + word.length
                wordStartIndex = wordEnd // 更新搜索起始位置
                
                // 检查单词是否在短语范围内
                val matchingPhrase = phraseMatches.find { match ->
                    wordStart >= match.start && wordStart < match.end
                }
                
                // 只在调试特定单词时输出日志
                if (text.contains("get it wrong")) {
                    // Logs only for subtitles containing that exact substring.
                    android.util.Log.d("ClickableSubtitle", "🔍 单词检查: '$word'($wordStart,$wordEnd) ${if (matchingPhrase != null) "✅属于'${matchingPhrase.phrase.originalPhrase}'" else "❌无匹配"}")
                }
                
                // Removes the listed punctuation anywhere in the token and lowercases it, so
                // "Don't!" becomes "dont". Favorite lookups therefore match only entries stored in
                // this form.
                val cleanWord = word.trim().replace(Regex("[.,!?;:\"'\\[\\](){}]"), "").lowercase()
                // Single-character words never count as favorites. The same length test later
                // blocks their long press.
                val isFavoriteWord = cleanWord.length > 1 && favoriteWords.contains(cleanWord)
                // Highlighting needs both the favorite match and the showWordHighlight flag.
                val shouldShowWordHighlight = isFavoriteWord && showWordHighlight
                
                // 添加短语下划线逐渐出现动画状态
                var phraseAnimationVisible by remember { mutableStateOf(false) }
                // Each word has its own remembered flag, starting at false. The spring's damping
                // ratio below 1 moves scale from 0 to 1 with a slight overshoot, so the underline
                // can briefly extend past the word's width.
                val phraseScaleX by animateFloatAsState(
                    targetValue = if (phraseAnimationVisible) 1f else 0f,
                    animationSpec = spring(
                        dampingRatio = 0.7f,
                        stiffness = 400f
                    ),
                    label = "phraseScaleX"
                )
                // Opacity fades in over 400 ms, in parallel with the width spring.
                val phraseAlpha by animateFloatAsState(
                    targetValue = if (phraseAnimationVisible) 1f else 0f,
                    animationSpec = tween(
                        durationMillis = 400,
                        easing = FastOutSlowInEasing
                    ),
                    label = "phraseAlpha"
                )
                
                // Only words inside a phrase flip the flag. For other words both animated values
                // stay at 0 and are never drawn.
                if (matchingPhrase != null) {
                    // The Unit key runs this once while the word's slot stays in composition, so
                    // later recompositions do not replay the animation.
                    LaunchedEffect(Unit) {
                        phraseAnimationVisible = true
                    }
                }
                
                // The first matching case sets the text color: favorite highlight, then currently
                // playing, then white.
                Text(
                    text = word,
                    color = when {
                        shouldShowWordHighlight -> Color.Black // 生词显示黑色文字
                        // Bold weight follows the playing state even when the word is highlighted.
                        isCurrentlyPlaying -> Color(0xFF1DB954) // 当前播放显示绿色
                        else -> Color.White
                    },
                    fontSize = fontSize.sp, // 使用用户设置的字体大小
                    fontWeight = if (isCurrentlyPlaying) FontWeight.Bold else FontWeight.Medium,
                    letterSpacing = 0.sp, // 重置字间距为0
                    lineHeight = (fontSize * 1.5f).sp, // 行高为字体大小的1.5倍
                    modifier = Modifier
                        .background(
                            color = if (shouldShowWordHighlight) Color(0xFF1DB954) else Color.Transparent, // 生词显示绿底
                            shape = RoundedCornerShape(3.dp)
                        )
                        .padding(
                            horizontal = if (shouldShowWordHighlight) 3.dp else 0.dp
                        )
                        .combinedClickable(
                            onLongClick = {
                                if (cleanWord.length > 1) { // 直接使用cleanWord，避免重复处理
                                    // Sends the cleaned word, not the raw token, together with the
                                    // whole subtitle text.
                                    onWordLongPress(cleanWord, text) // 传递完整句子而非匹配的短语
                                }
                            },
                            onClick = {
                                // 优先处理短语点击，如果没有短语则触发字幕点击
                                if (matchingPhrase != null && onPhraseClick != null) {
                                    android.util.Log.d("ClickableSubtitle", "🔍 点击短语: '${matchingPhrase.phrase.phraseText}'")
                                    // A phrase tap takes precedence. If onPhraseClick is null,
                                    // phrase words behave like plain words and fire
                                    // onSubtitleClick.
                                    onPhraseClick(matchingPhrase.phrase)
                                } else {
                                    // 没有短语，触发字幕点击回调
                                    onSubtitleClick?.invoke()
                                }
                            }
                        )
                        .then(
                            // 动画化的短语下划线 - 逐渐出现效果
                            if (matchingPhrase != null) {
                                // The color is chosen once during composition, outside the draw
                                // lambda.
                                val underlineColor = PhraseHighlightService.getUnderlineColorForPhraseType(matchingPhrase.phrase.phraseType)
                                
                                Modifier.drawBehind {
                                    // Stroke is 2 dp converted to pixels at the current density.
                                    val strokeWidth = 2.dp.toPx()
                                    // Puts the stroke center half a stroke above the bottom edge,
                                    // then 1 dp lower. At density 2 with a 30 px height, the
                                    // stroke is 4 px and y = 30 − 2 + 2 = 30, so the line
                                    // straddles the bottom edge.
                                    val yPosition = size.height - strokeWidth / 2 + 1.dp.toPx()
                                    // The line grows from the left edge in proportion to the
                                    // animated scale.
                                    val animatedWidth = size.width * phraseScaleX
                                    
                                    drawLine(
                                        color = underlineColor.copy(alpha = phraseAlpha),
                                        start = Offset(0f, yPosition),
                                        end = Offset(animatedWidth, yPosition),
                                        strokeWidth = strokeWidth
                                    )
                                }
                            } else {
                                // Words outside any phrase get the empty modifier, so nothing is
                                // drawn behind them.
                                Modifier
                            }
                        )
                )
            }
        }
    }
}
