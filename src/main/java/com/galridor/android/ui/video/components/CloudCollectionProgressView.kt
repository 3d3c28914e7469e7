/*
 * Shows an endlessly looping wait indicator with two lines of text, and it has no parameter for
 * real progress. One infinite transition drives two floats that run forward and then reverse,
 * forever: a scale from 1 to 1.15 over 1500 ms and an opacity factor from 0.3 to 0.8 over 1200 ms.
 * Both feed a translucent circle that sits behind an indeterminate progress ring and a cloud icon.
 * Because the durations differ, the grow and fade cycles drift out of step.
 */
package com.galridor.android.ui.video.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Takes no inputs, so the caller controls visibility, and the animations stop when it leaves
 * composition.
 */
@Composable
fun CloudCollectionProgressView() {
    // Breathing animation for the background circle
    val infiniteTransition = rememberInfiniteTransition(label = "breathing")
    // In Reverse mode the value goes from 1 to 1.15 and back, so a full grow-and-shrink cycle
    // takes 3000 ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1500,
                easing = LinearOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breathingScale"
    )

    // Pulse effect for background
    val pulseOpacity by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1200,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseOpacity"
    )

    // Children of the inner 80 dp Box stack in order: halo, then the 56 dp ring, then the 28 dp
    // icon on top. The halo alpha is 0.2 times the pulse, so it ranges from 0.06 to 0.16. At scale
    // 1.15 the 72 dp circle draws at about 83 dp, slightly past the box, because scale changes
    // drawing and not layout.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Animated cloud icon with breathing effect
        Box(
            modifier = Modifier.size(80.dp),
            contentAlignment = Alignment.Center
        ) {
            // Background circle pulse
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .scale(scale)
                    .background(
                        color = Color(0xFF2196F3).copy(alpha = 0.2f * pulseOpacity),
                        shape = CircleShape
                    )
            )

            // Main circle
            CircularProgressIndicator(
                modifier = Modifier.size(56.dp),
                color = Color(0xFF2196F3),
                strokeWidth = 3.dp,
                trackColor = Color.White.copy(alpha = 0.1f)
            )

            // Cloud icon
            Icon(
                imageVector = Icons.Default.Cloud,
                contentDescription = "云端收集中",
                modifier = Modifier.size(28.dp),
                tint = Color(0xFF2196F3)
            )
        }

        // Text content
        Text(
            text = "正在云端生成字幕",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        // The secondary line uses 60 percent white alpha and a smaller font size, so it reads
        // beneath the main title.
        Text(
            text = "使用AI技术分析音频内容...",
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 13.sp
        )
    }
}
