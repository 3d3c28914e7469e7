/*
 * Draws a full-size white placeholder whose opacity pulses; rememberInfiniteTransition drives an
 * alpha value that the Box uses as its background tint, so the fill recomposes on each animation
 * frame.
 */
package com.galridor.android.ui.video.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun VideoSkeletonView(modifier: Modifier = Modifier) {
    // 创建骨架屏动画
    val infiniteTransition = rememberInfiniteTransition(label = "video-skeleton")
    // Alpha runs from 0.3 down to 0.1 over 1000 ms and Reverse plays it back up, so one full pulse
    // takes two seconds.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "opacity"
    )
    
    // fillMaxSize is applied after the caller's modifier, so the box fills whatever space the
    // caller's constraints allow.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White.copy(alpha = alpha))
    )
}
