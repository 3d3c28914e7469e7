/*
 * Draws a two-row playback control bar for a subtitle-driven video player and keeps no state of
 * its own. Every flag arrives as a parameter and every tap goes out through a callback, so the
 * caller must recompose with new values before any icon, tint or enabled state changes. The top
 * row holds loop, previous, play/pause, next and speed controls. The bottom row holds
 * subtitle-related toggles that stay disabled until subtitles exist. Active states share one green
 * accent, and inactive or unavailable ones use white at reduced alpha.
 */
package com.galridor.android.ui.video.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Callers pair each flag with its callback, for example isLooping with onToggleLoop. The bar never
 * flips a flag itself, so a callback that does not update the caller's state leaves the icon
 * unchanged.
 */
@Composable
fun VideoControlBar(
    isPlaying: Boolean,
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    onPlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    isLooping: Boolean,
    onToggleLoop: () -> Unit,
    isListeningMode: Boolean,
    onToggleListeningMode: () -> Unit,
    playbackSpeed: Float,
    onShowSpeedSlider: () -> Unit,
    hasSubtitles: Boolean,
    hasDejaSubtitles: Boolean,
    isGeneratingDeja: Boolean,
    onGenerateDeja: () -> Unit,
    showTranslations: Boolean,
    onToggleTranslations: () -> Unit,
    hasTranslations: Boolean,
    showPhraseHighlight: Boolean,
    onTogglePhraseHighlight: () -> Unit,
    hasPhrases: Boolean,
    modifier: Modifier = Modifier
) {
    // ========== 可调参数 ==========
    val navButtonSize = 40          // 上一句/下一句/左右两侧按钮尺寸（dp）
    val playButtonSize = 64         // 播放按钮尺寸（dp）
    val navIconSize = 24            // 上一句/下一句图标尺寸（dp）
    val playIconSize = 24           // 播放/暂停图标尺寸（dp）
    val sideIconSize = 20           // 循环图标尺寸（dp）
    val iconSize = 18               // 速度及底部按钮图标尺寸（dp）
    val bottomButtonSize = 40       // 底部各按钮尺寸（dp）
    // The center group's width follows from these values: 40 + 64 + 40 buttons plus two 30dp gaps
    // gives 204dp.
    val navButtonGap = 30           // 上一句/播放/下一句之间的间距（dp）
    val verticalPadding = 8         // 上下两行之间的间距（dp）
    val sideButtonGap = 8           // 循环/速度按钮与中间控制组的间距（dp）

    // The 26dp bottom padding is much larger than the 4dp top padding, which raises the controls
    // above the bottom edge of the screen.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ====== Playback controls ======
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: Loop button
            IconButton(
                onClick = onToggleLoop,
                modifier = Modifier.size(navButtonSize.dp)
            ) {
                // The loop button is never disabled, so only the tint shows its state: green while
                // looping, dimmed white otherwise.
                Icon(
                    imageVector = Icons.Default.Replay,
                    contentDescription = "循环",
                    modifier = Modifier.size(sideIconSize.dp),
                    tint = if (isLooping) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
                )
            }

            // Under SpaceBetween, these spacers count as children, so they set a floor on the gap
            // at each side of the center group. The row needs at least 40 + 8 + 204 + 8 + 40 =
            // 300dp inside its 16dp side padding before the extra space is spread out.
            Spacer(modifier = Modifier.width(sideButtonGap.dp))

            // Center: Previous, Play/Pause, Next
            Row(
                horizontalArrangement = Arrangement.spacedBy(navButtonGap.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Previous
                IconButton(
                    onClick = onPrevious,
                    modifier = Modifier.size(navButtonSize.dp),
                    enabled = canGoPrevious
                ) {
                    // The explicit tint overrides the colour IconButton would apply when disabled,
                    // so the dimming is done here by hand. The enabled flag alone blocks the
                    // click.
                    Icon(
                        imageVector = Icons.Default.SkipPrevious,
                        contentDescription = "上一句",
                        modifier = Modifier.size(navIconSize.dp),
                        tint = if (canGoPrevious) Color.White else Color.White.copy(alpha = 0.4f)
                    )
                }

                // Play/Pause
                IconButton(
                    onClick = onPlayPause,
                    modifier = Modifier
                        .size(playButtonSize.dp)
                        .clip(CircleShape)
                        .background(Color.White)  // 白色背景
                ) {
                    // The icon and its accessibility label both switch on isPlaying, so the button
                    // shows the action a tap will perform, not the current state.
                    Icon(
                        imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "暂停" else "播放",
                        modifier = Modifier.size(playIconSize.dp),
                        tint = Color.Black  // 黑色图标
                    )
                }

                // Next subtitle
                IconButton(
                    onClick = onNext,
                    modifier = Modifier.size(navButtonSize.dp),
                    enabled = canGoNext
                ) {
                    // This mirrors the previous button: canGoNext both blocks the click and dims
                    // the icon to 0.4 alpha.
                    Icon(
                        imageVector = Icons.Default.SkipNext,
                        contentDescription = "下一句",
                        modifier = Modifier.size(navIconSize.dp),
                        tint = if (canGoNext) Color.White else Color.White.copy(alpha = 0.4f)
                    )
                }
            }

            Spacer(modifier = Modifier.width(sideButtonGap.dp))

            // Right: Speed button
            IconButton(
                onClick = onShowSpeedSlider,
                modifier = Modifier.size(navButtonSize.dp)
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The exact Float comparison means only a speed of exactly 1.0f counts as
                    // normal. Any other value, such as 1.25f, turns the icon and label green.
                    Icon(
                        imageVector = Icons.Default.Speed,
                        contentDescription = "速度",
                        modifier = Modifier.size(iconSize.dp),
                        tint = if (playbackSpeed != 1.0f) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
                    )
                    // The label uses Kotlin's Float-to-string conversion, so 1.0f shows as "1.0x"
                    // and 0.75f as "0.75x". No rounding is applied.
                    Text(
                        text = "${playbackSpeed}x",
                        color = if (playbackSpeed != 1.0f) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // This is the fixed vertical gap between the playback row and the functional row.
        Spacer(modifier = Modifier.height(verticalPadding.dp))

        // ====== Bottom functional area ======
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The generate button accepts taps only while subtitles exist and Deja subtitles do
            // not. Once they exist, it becomes a disabled status indicator.
            val enableDeja = hasSubtitles && !hasDejaSubtitles
            // Phrase highlighting needs both inputs. Phrases without subtitles still leave the
            // button disabled.
            val enablePhrase = hasSubtitles && hasPhrases

            IconButton(
                onClick = onGenerateDeja,
                modifier = Modifier.size(bottomButtonSize.dp),
                enabled = enableDeja
            ) {
                // When Deja subtitles exist, the icon switches to a check mark and takes the first
                // tint branch (green), even though the button is disabled.
                Icon(
                    imageVector = if (hasDejaSubtitles) Icons.Default.CheckCircle else Icons.Default.AutoAwesome,
                    contentDescription = "Deja字幕",
                    modifier = Modifier.size(iconSize.dp),
                    tint = when {
                        hasDejaSubtitles -> Color(0xFF1DB954)
                        // The white tint marks the one case where generation is allowed: subtitles
                        // exist but Deja subtitles do not. Without subtitles the icon falls to 0.3
                        // alpha.
                        hasSubtitles -> Color.White
                        else -> Color.White.copy(alpha = 0.3f)
                    }
                )
            }

            // The translation toggle is gated only on hasSubtitles. Its tap goes out even when
            // hasTranslations is false.
            IconButton(
                onClick = onToggleTranslations,
                modifier = Modifier.size(bottomButtonSize.dp),
                enabled = hasSubtitles
            ) {
                Icon(
                    imageVector = Icons.Default.Subtitles,
                    contentDescription = "翻译显示",
                    modifier = Modifier.size(iconSize.dp),
                    tint = when {
                        // There are four tint cases. With translations available, the icon is
                        // green when shown and white at 0.6 when hidden. Without translations, it
                        // is green at 0.3 when shown and white at 0.3 when hidden, so a stale "on"
                        // setting stays visible but faded.
                        hasTranslations -> if (showTranslations) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
                        else -> if (showTranslations) Color(0xFF1DB954).copy(alpha = 0.3f) else Color.White.copy(alpha = 0.3f)
                    }
                )
            }

            IconButton(
                onClick = onTogglePhraseHighlight,
                modifier = Modifier.size(bottomButtonSize.dp),
                enabled = enablePhrase
            ) {
                Icon(
                    imageVector = Icons.Default.FormatQuote,
                    contentDescription = "短语高亮",
                    modifier = Modifier.size(iconSize.dp),
                    tint = when {
                        // The tint depends only on hasPhrases, so phrases without subtitles still
                        // give a green or 0.6 white icon on a disabled button.
                        hasPhrases -> if (showPhraseHighlight) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
                        else -> Color.White.copy(alpha = 0.3f)
                    }
                )
            }

            IconButton(
                onClick = onToggleListeningMode,
                modifier = Modifier.size(bottomButtonSize.dp),
                enabled = hasSubtitles
            ) {
                // The listening toggle is enabled only with subtitles, but its tint follows
                // isListeningMode regardless, so an active mode stays green when disabled.
                Icon(
                    imageVector = Icons.Default.Headset,
                    contentDescription = "听力模式",
                    modifier = Modifier.size(iconSize.dp),
                    tint = if (isListeningMode) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
                )
            }

            // The weighted spacer absorbs the leftover width so the four buttons stay packed at
            // the start. They take 4 × 40 + 3 × 16 = 208dp, plus another 16dp gap before this
            // spacer from spacedBy.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
