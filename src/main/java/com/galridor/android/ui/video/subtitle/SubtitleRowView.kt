/*
 * Renders one subtitle in a chat-style video list. It shows the English line, an optional
 * translation beneath it and a trailing heart icon when the subtitle is saved. The English line is
 * drawn in one of three ways: as skeleton placeholders when listening mode hides it, as
 * `ClickableSubtitleText` when a long-press handler is supplied, or as plain `Text`. The
 * translation can be a skeleton, or text that fades and slides in the first time it appears for a
 * given subtitle. That first-appearance check uses remembered state keyed by subtitle text plus
 * start time, updated from a `LaunchedEffect`.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import com.galridor.android.data.api.VideoPhrase

/**
 * 字幕行视图 - 用于视频页面的聊天式显示
 *
 * 特点：
 * - 当前播放的字幕：高亮显示，文字加粗
 * - 其他字幕：正常显示
 */
@Composable
fun SubtitleRowView(
    subtitle: Subtitle,
    isCurrentlyPlaying: Boolean,
    onClick: () -> Unit,
    onSave: () -> Unit,
    isSaved: Boolean = false,
    onWordLongPress: ((String, String) -> Unit)? = null,
    showPhraseHighlight: Boolean = false,
    hasPhrases: Boolean = false,  // 是否有短语数据
    videoPhrases: List<VideoPhrase> = emptyList(),  // 视频短语列表
    onPhraseClick: ((VideoPhrase) -> Unit)? = null,  // 短语点击回调
    showWordHighlight: Boolean = false,  // 🆕 是否显示生词高亮
    favoriteWords: List<String> = emptyList(),  // 🆕 生词列表
    // 字体大小（sp）
    subtitleFontSize: Float = 16f,

    // 听力模式
    listeningModeHideOption: com.galridor.android.data.manager.ListeningModeHideOption? = null,
    isTextHidden: Boolean = false,

    // 双语对照
    showTranslations: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Outer column for the whole row; the 12dp vertical padding spaces rows apart, and the
    // caller's modifier is applied first.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // 字幕文本区域 + 收藏标记
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // `weight(1f)` gives the text column all width left over after the icon, which keeps
            // the heart at the trailing edge however long the text is.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 英文字幕（含遮罩）
                when {
                    // 听力模式隐藏英文：显示骨架屏
                    isTextHidden && (listeningModeHideOption == com.galridor.android.data.manager.ListeningModeHideOption.HIDE_ALL  ||
                                    listeningModeHideOption == com.galridor.android.data.manager.ListeningModeHideOption.HIDE_ENGLISH_ONLY) -> {
                        // The English line is hidden only when `isTextHidden` is true and the
                        // option is HIDE_ALL or HIDE_ENGLISH_ONLY; with a null option both
                        // comparisons fail and the text shows. The skeleton keeps the `onClick`
                        // modifier so a hidden row can still be tapped.
                        SimpleSkeletonLines(
                            2,
                            Modifier.clickable(onClick = onClick)
                        )
                    }
                    // 正常显示（有生词高亮）
                    onWordLongPress != null -> {
                        // Used whenever a long-press handler exists and the English is not hidden.
                        // The row's `onClick` is forwarded as `onSubtitleClick`, and both
                        // highlight switches pass through unchanged.
                        ClickableSubtitleText(
                            text = subtitle.text,
                            isCurrentlyPlaying = isCurrentlyPlaying,
                            onWordLongPress = onWordLongPress,
                            showPhraseHighlight = showPhraseHighlight,
                            hasPhrases = hasPhrases,
                            videoPhrases = videoPhrases,
                            onPhraseClick = onPhraseClick,
                            showWordHighlight = showWordHighlight,  // 🆕 传递生词高亮开关
                            favoriteWords = favoriteWords,  // 🆕 传递生词列表
                            onSubtitleClick = onClick,
                            fontSize = subtitleFontSize
                        )
                    }
                    // 纯文本（无生词高亮）
                    else -> {
                        // Fallback when no long-press handler is given. A playing line is bold and
                        // 0xFF1DB954 green; line height is 1.5 times the font size, so the default
                        // 16sp gives 24sp.
                        Text(
                            text = subtitle.text,
                            color = if (isCurrentlyPlaying) Color(0xFF1DB954) else Color.White,
                            fontSize = subtitleFontSize.sp,
                            fontWeight = if (isCurrentlyPlaying) FontWeight.Bold else FontWeight.Normal,
                            lineHeight = (subtitleFontSize * 1.5f).sp,  // 🆕 行高 = 字号的1.5倍
                            modifier = Modifier.clickable(onClick = onClick)
                        )
                    }
                }

                // 中文翻译（含遮罩和双语对照）
                when {
                    // 听力模式隐藏中文：显示骨架屏
                    isTextHidden && (listeningModeHideOption == com.galridor.android.data.manager.ListeningModeHideOption.HIDE_ALL  ||
                                    listeningModeHideOption == com.galridor.android.data.manager.ListeningModeHideOption.HIDE_CHINESE_ONLY) &&
                    subtitle.translation?.isNotEmpty() == true &&
                    showTranslations -> {
                        // The translation skeleton appears only if a non-empty translation exists
                        // and translations are on. With a null or empty translation, or
                        // `showTranslations` false, neither branch matches and nothing is drawn
                        // under the English line.
                        SimpleSkeletonLines(
                            2,
                            Modifier.clickable(onClick = onClick)
                        )
                    }
                    // 显示中文翻译（带竖线标识和动画）
                    subtitle.translation?.isNotEmpty() == true &&
                    showTranslations -> {
                        // 🎬 使用唯一标识（字幕文本 + 时间戳）来跟踪动画状态
                        val subtitleKey = "${subtitle.text}_${subtitle.startTime}"

                        // 📝 缓存上一次的翻译内容，用于判断是否真的更新了
                        val lastTranslation = remember(subtitleKey) {
                            // Remembers the last translation seen for this subtitle key; null
                            // means none has been shown yet. A new key discards it, so a different
                            // subtitle animates afresh.
                            mutableStateOf<String?>(null)
                        }

                        // 动画状态
                        val translationVisible = remember(subtitleKey) { mutableStateOf(false) }
                        // Alpha goes from 0 to 1 over 400 ms. Because `translationVisible` starts
                        // false, the text stays invisible until the effect below flips it.
                        val translationAlpha by androidx.compose.animation.core.animateFloatAsState(
                            targetValue = if (translationVisible.value) 1f else 0f,
                            animationSpec = androidx.compose.animation.core.tween(durationMillis = 400, easing = FastOutSlowInEasing),
                            label = "translationAlpha"
                        )

                        // Runs alongside the alpha animation and slides the text down from 8dp
                        // above its resting place over the same 400 ms.
                        val translationOffsetY by androidx.compose.animation.core.animateDpAsState(
                            targetValue = if (translationVisible.value) 0.dp else (-8).dp,
                            animationSpec = androidx.compose.animation.core.tween(durationMillis = 400, easing = FastOutSlowInEasing),
                            label = "translationOffsetY"
                        )

                        // `IntrinsicSize.Min` height gives the row a definite height equal to its
                        // tallest child, so the `fillMaxHeight` bar matches the wrapped
                        // translation text.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = onClick)
                                .height(androidx.compose.foundation.layout.IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(0.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 非播放中：显示竖线标识翻译
                            if (!isCurrentlyPlaying) {
                                // The 3dp green bar marks the translation only for rows that are
                                // not playing.
                                Box(
                                    modifier = Modifier
                                        .width(3.dp)
                                        .fillMaxHeight()
                                        .background(Color(0xFF1DB954))
                                )
                                // This gap, plus the text's own 4dp start padding, indents a
                                // non-playing translation 3 + 8 + 4 = 15dp.
                                Spacer(modifier = Modifier.width(8.dp))
                            }

                            // `!!` here relies on the enclosing branch condition, which already
                            // required a non-empty translation. The font is 15/16 of the subtitle
                            // size, so 16sp gives 15sp with a 22.5sp line height.
                            Text(
                                text = subtitle.translation!!,
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = (subtitleFontSize * 0.9375f).sp, // 🆕 翻译字号为原文的93.75% (15/16)
                                fontWeight = FontWeight.Normal,
                                lineHeight = (subtitleFontSize * 0.9375f * 1.5f).sp,  // 🆕 行高 = 翻译字号的1.5倍
                                modifier = Modifier
                                    .padding(start = if (isCurrentlyPlaying) 0.dp else 4.dp)
                                    .graphicsLayer {
                                        // The animated values are read inside the layer lambda, so
                                        // each animation frame updates the layer rather than
                                        // recomposing the `Text`.
                                        alpha = translationAlpha
                                        // `translationY` takes pixels, so the Dp offset is
                                        // converted with the current density.
                                        translationY = translationOffsetY.toPx()
                                    }
                            )
                        }

                        // 每次 subtitle.translation 或 subtitleKey 更新时都会触发 LaunchedEffect
                        // 只有真正的新翻译（lastTranslation 为 null）才触发动画
                        LaunchedEffect(subtitleKey, subtitle.translation) {
                            // 🎯 判断是新翻译还是重复更新
                            val isNewTranslation = subtitle.translation != null && lastTranslation.value == null

                            // The effect restarts whenever the key or the translation changes.
                            // Only the first non-null translation for a key counts as new, because
                            // the cached value is still null.
                            if (isNewTranslation) {
                                // ✅ 首次翻译：播放动画
                                android.util.Log.d("SubtitleAnimation", "🎬 翻译首次出现，播放动画: ${subtitle.text.take(30)}...")

                                // The translation is cached before the suspend point, so a restart
                                // during the delay takes the no-animation branch.
                                lastTranslation.value = subtitle.translation
                                // The target is forced back to 0 so the animation has a starting
                                // state to move away from.
                                translationVisible.value = false

                                // 短延迟确保状态更新被处理
                                kotlinx.coroutines.delay(20)
                                // The 20 ms delay lets the false target be applied before
                                // switching to true, which starts the 400 ms fade and slide.
                                translationVisible.value = true

                                android.util.Log.d("SubtitleAnimation", "✅ 动画完成")
                            } else if (subtitle.translation != lastTranslation.value) {
                                // ⚠️ 新翻译但已不是首次：跳过动画，直接显示
                                android.util.Log.d("SubtitleAnimation", "🔄 翻译内容更新（无动画）: ${subtitle.text.take(20)}...")
                                // A different translation for an already-animated key replaces the
                                // cache without replaying the fade.
                                lastTranslation.value = subtitle.translation
                                // Visibility is set to true in every later branch, so changing
                                // translations never leave the text at alpha 0.
                                translationVisible.value = true
                            } else {
                                // ⏭️ 相同翻译：跳过（防止重复播放动画）
                                translationVisible.value = true  // 保持显示
                                // The translation matches the cache, which happens when a
                                // recomposition re-delivers the same data. Only visibility is
                                // reasserted.
                                android.util.Log.d("SubtitleAnimation", "⏭️ 缓存数据，跳过: ${subtitle.text.take(20)}...")
                            }
                        }
                    }
                }
            }

            // 收藏标记
            if (isSaved) {
                // Drawn only when `isSaved` is true; 70% red at 12dp, sitting beside the top of
                // the text column.
                Icon(
                    imageVector = Icons.Default.Favorite,
                    contentDescription = "已保存",
                    tint = Color.Red.copy(alpha = 0.7f),
                    modifier = Modifier.size(12.dp)
                )
            }
        }
    }
}

/**
 * 格式化时间戳（秒 -> m:ss）
 */
private fun formatTime(seconds: Double): String {
    // Whole minutes, truncated toward zero; for example, 125.7 seconds gives 2.
    val mins = (seconds / 60).toInt()
    // Remaining seconds with the fraction dropped; 125.7 % 60 is 5.7, which gives 5.
    val secs = (seconds % 60).toInt()
    // Seconds are zero-padded to two digits, so 125.7 formats as "2:05". Minutes are not padded
    // and are not wrapped into hours.
    return String.format("%d:%02d", mins, secs)
}
