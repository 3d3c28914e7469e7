/*
 * Renders listening-mode practice for a single subtitle as a stateless card. Every value arrives
 * as a parameter and every user action leaves through a callback, so the caller owns the index,
 * the flags and the busy states, and must pass new values after handling a callback. When a
 * subtitle is present, a Column splits the card into a weighted, vertically scrolling content area
 * and a fixed toolbar row beneath it. The content area shows SubtitleRowView, or
 * SelectableTextView plus the translation while isTextSelectionMode is true. A null subtitle
 * replaces the card with a centred placeholder, so no toolbar callback can fire.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.manager.ListeningModeHideOption

/**
 * 听说模式视图
 */
@Composable
fun ListeningModeView(
    subtitle: Subtitle?,
    currentIndex: Int,
    totalCount: Int,
    onSubtitleClick: () -> Unit,
    isTextHidden: Boolean = false,
    onToggleTextHidden: () -> Unit = {},
    listeningModeHideOption: ListeningModeHideOption = ListeningModeHideOption.HIDE_ALL,
    subtitleFontSize: Float = 16f,
    onShowGrammar: (Subtitle) -> Unit = {},
    onSaveSentence: (Subtitle) -> Unit = {},
    onWordLongPress: ((String, String) -> Unit)? = null,
    // ✅ 短语高亮和点击
    showPhraseHighlight: Boolean = false,
    hasPhrases: Boolean = false,
    videoPhrases: List<VideoPhrase> = emptyList(),
    onPhraseClick: ((VideoPhrase) -> Unit)? = null,
    // ✅ 生词高亮
    showWordHighlight: Boolean = false,
    favoriteWords: List<String> = emptyList(),
    showTranslations: Boolean = true,
    onTranslateSubtitle: ((Subtitle) -> Unit)? = null,
    onExtractPhrases: ((Subtitle) -> Unit)? = null,
    isTranslating: Boolean = false,
    isExtractingPhrases: Boolean = false,
    hasTranslation: Boolean = false,
    hasPhraseExtracted: Boolean = false,
    // ✅ 文本选择模式
    isTextSelectionMode: Boolean = false,
    onToggleTextSelectionMode: () -> Unit = {},
    onTextSelected: ((String) -> Unit)? = null,
    // ✅ 正在添加自定义短语
    isAddingCustomPhrase: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The black background comes before the padding modifiers, so the 20dp side and top margins
    // and the 250dp bottom margin are painted black too. The card therefore ends 250dp above the
    // bottom of the space the caller gives this view.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)  // ✅ 黑色背景
            .padding(horizontal = 20.dp)
            .padding(top = 20.dp, bottom = 250.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Inside this branch the subtitle is smart-cast to non-null, which lets the toolbar
        // lambdas pass it straight to callbacks. The content Box takes weight(1f), so the toolbar
        // keeps its natural height and long text scrolls instead of pushing the toolbar off the
        // card. The scroll position from rememberScrollState is the only state held here. The
        // counter in the toolbar shows currentIndex one-based: index 0 of 12 reads 1/12.
        if (subtitle != null) {
            // ✅ 字幕卡片（包含主内容区域和底部工具栏）
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black.copy(alpha = 0.7f))
                    .border(
                        2.dp,
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF1DB954).copy(alpha = 0.3f),
                                Color(0xFF1DB954).copy(alpha = 0.1f)
                            )
                        ),
                        RoundedCornerShape(12.dp)
                    )
            ) {
                // ✅ 字幕内容区域（撑满空间，可滚动）
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)  // ✅ 占据除了底部工具栏外的所有空间
                ) {
                    // ✅ 可滚动的字幕内容
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                    ) {
                        // ✅ 根据模式显示不同内容
                        if (isTextSelectionMode) {
                            // ✅ 文本选择模式：显示可选择文本
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 12.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // ✅ 原文（可选择）
                                SelectableTextView(
                                    text = subtitle.text,
                                    fontSize = subtitleFontSize,
                                    onAddPhrase = { selectedText -> onTextSelected?.invoke(selectedText) },
                                    modifier = Modifier.fillMaxWidth()
                                )

                                // ✅ 翻译（如果有）
                                subtitle.translation?.let { translation ->
                                    if (translation.isNotEmpty() && showTranslations) {
                                        // Shown only when the translation is non-null, non-empty
                                        // and showTranslations is true. Its size scales from
                                        // subtitleFontSize: at the default 16f it is 16 × 0.85 =
                                        // 13.6sp, with line height 13.6 × 1.5 = 20.4sp. The
                                        // original text above comes straight from subtitle.text,
                                        // so isTextHidden and listeningModeHideOption have no
                                        // effect in selection mode. If onTextSelected is null, a
                                        // selected phrase is dropped.
                                        Text(
                                            text = translation,
                                            color = Color.White.copy(alpha = 0.7f),
                                            fontSize = (subtitleFontSize * 0.85f).sp,
                                            lineHeight = (subtitleFontSize * 0.85f * 1.5f).sp
                                        )
                                    }
                                }
                            }
                        } else {
                            // ✅ 普通模式：显示正常字幕行（带padding）
                            SubtitleRowView(
                                subtitle = subtitle,
                                isCurrentlyPlaying = true,  // 听说模式总是高亮当前行
                                onClick = onSubtitleClick,
                                onSave = { onSaveSentence(subtitle) },
                                onWordLongPress = onWordLongPress,  // ✅ 传递长按回调
                                showPhraseHighlight = showPhraseHighlight,  // ✅ 传递短语高亮状态
                                hasPhrases = hasPhrases,  // ✅ 传递是否有短语
                                videoPhrases = videoPhrases,  // ✅ 传递视频短语列表
                                onPhraseClick = onPhraseClick,  // ✅ 传递短语点击回调
                                showWordHighlight = showWordHighlight,  // ✅ 传递生词高亮状态
                                favoriteWords = favoriteWords,  // ✅ 传递收藏的生词列表
                                subtitleFontSize = subtitleFontSize,
                                listeningModeHideOption = listeningModeHideOption,  // ✅ 传递隐藏选项
                                isTextHidden = isTextHidden,  // ✅ 传递听说模式隐藏状态
                                showTranslations = showTranslations,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp)  // ✅ 仅在非选择模式添加padding
                                    .padding(top = 20.dp)
                            )
                        }
                    }
                }

                // ✅ 底部固定工具栏
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // ✅ 左侧：记录计数
                    Text(
                        text = "${currentIndex + 1}/$totalCount",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )

                    // ✅ 右侧：工具栏按钮
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // ✅ 1. 翻译（翻译中或已有翻译时禁用）
                        IconButton(
                            onClick = { onTranslateSubtitle?.invoke(subtitle) },
                            modifier = Modifier.size(32.dp),
                            enabled = !isTranslating && !hasTranslation
                        ) {
                            // The button's enabled flag and this branch both read isTranslating,
                            // so while a translation runs the spinner shows and clicks are
                            // ignored. Afterwards the button stays disabled only if the caller
                            // passes hasTranslation = true; it reads that flag, not
                            // subtitle.translation.
                            if (isTranslating) {
                                // No progress value is given, so the indicator is indeterminate.
                                // At 18dp with a 2dp stroke it takes the place of the 20dp icon
                                // inside the 32dp button.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // Alpha 0.3 marks a subtitle that already has a translation, and
                                // the button is disabled then. Alpha 0.7 marks one that can still
                                // be translated. A null onTranslateSubtitle makes a click do
                                // nothing through the safe call.
                                Icon(
                                    imageVector = Icons.Default.Subtitles,
                                    contentDescription = "翻译",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color.White.copy(alpha = if (hasTranslation) 0.3f else 0.7f)
                                )
                            }
                        }

                        // ✅ 2. 短语标记（提取中或已提取时禁用）
                        IconButton(
                            onClick = { onExtractPhrases?.invoke(subtitle) },
                            modifier = Modifier.size(32.dp),
                            enabled = !isExtractingPhrases && !hasPhraseExtracted
                        ) {
                            // Mirrors the translation button. isExtractingPhrases drives both the
                            // spinner and the disabled state, and hasPhraseExtracted keeps the
                            // button disabled afterwards. A click reaches onExtractPhrases only
                            // while both flags are false.
                            if (isExtractingPhrases) {
                                // Stays in place of the quote icon for as long as the caller
                                // reports extraction in progress.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // Dimmed to 0.3 once phrases are extracted. With onExtractPhrases
                                // null, clicking the enabled button does nothing.
                                Icon(
                                    imageVector = Icons.Default.FormatQuote,
                                    contentDescription = "短语",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color.White.copy(alpha = if (hasPhraseExtracted) 0.3f else 0.7f)
                                )
                            }
                        }

                        // ✅ 3. 选择文本（添加自定义短语时展示Loading）
                        IconButton(
                            onClick = onToggleTextSelectionMode,
                            modifier = Modifier.size(32.dp),
                            enabled = !isAddingCustomPhrase
                        ) {
                            // Only isAddingCustomPhrase disables this toggle, so selection mode
                            // can still be entered or left while a translation or an extraction is
                            // running. The click goes straight to onToggleTextSelectionMode; the
                            // content area switches only when the caller flips
                            // isTextSelectionMode.
                            if (isAddingCustomPhrase) {
                                // Replaces the toggle icon while the caller reports
                                // isAddingCustomPhrase. The toggle cannot be pressed until that
                                // flag is cleared.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // The icon also shows the current mode: a green Done check while
                                // selection mode is on, and the white TextFields glyph otherwise.
                                Icon(
                                    imageVector = if (isTextSelectionMode) Icons.Default.Done else Icons.Default.TextFields,
                                    contentDescription = "选择",
                                    modifier = Modifier.size(20.dp),
                                    tint = if (isTextSelectionMode) Color(0xFF4CAF50) else Color.White.copy(alpha = 0.7f)
                                )
                            }
                        }

                        // ✅ 4. 语法结构
                        IconButton(
                            onClick = { onShowGrammar(subtitle) },
                            modifier = Modifier.size(32.dp)
                        ) {
                            // Outside selection mode this button uses the same TextFields glyph as
                            // the selection toggle. It differs only by its fixed 0.4 alpha and its
                            // content description. It has no enabled or busy flag, so every click
                            // reaches onShowGrammar.
                            Icon(
                                imageVector = Icons.Default.TextFields,
                                contentDescription = "语法",
                                modifier = Modifier.size(20.dp),
                                tint = Color.White.copy(alpha = 0.4f)
                            )
                        }

                        // ✅ 5. 收藏
                        IconButton(
                            onClick = { onSaveSentence(subtitle) },
                            modifier = Modifier.size(32.dp)
                        ) {
                            // Reads subtitle.isSaved, so the heart turns red and filled only after
                            // the caller supplies an updated subtitle. The same onSaveSentence
                            // callback is passed to SubtitleRowView as onSave in the normal
                            // branch, so both paths report the same action.
                            Icon(
                                imageVector = if (subtitle.isSaved) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                contentDescription = "保存",
                                modifier = Modifier.size(20.dp),
                                tint = if (subtitle.isSaved) Color.Red else Color.White.copy(alpha = 0.7f)
                            )
                        }

                        // ✅ 6. 显示/隐藏文本
                        IconButton(
                            onClick = onToggleTextHidden,
                            modifier = Modifier.size(32.dp)
                        ) {
                            // Only the icon, tint and description change here. The hiding itself
                            // happens in SubtitleRowView, which receives isTextHidden together
                            // with listeningModeHideOption (default HIDE_ALL). Orange marks hidden
                            // text, and the description names the action a press requests.
                            Icon(
                                imageVector = if (isTextHidden) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                contentDescription = if (isTextHidden) "显示" else "隐藏",
                                modifier = Modifier.size(20.dp),
                                tint = if (isTextHidden) Color(0xFFFF9800) else Color.White.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
            }
        } else {
            // ✅ 没有字幕时的显示
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Placeholder for a null subtitle. In this state currentIndex, totalCount and
                // every callback are ignored.
                Text(
                    text = "暂无字幕",
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 16.sp
                )
            }
        }
    }
}
