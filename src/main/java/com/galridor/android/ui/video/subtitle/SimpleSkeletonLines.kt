/*
 * Draws a loading placeholder: a column of rounded, translucent white bars spaced 8 dp apart, with
 * the last bar shortened to 70% width.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SimpleSkeletonLines(lineCount: Int = 2, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // With the default lineCount of 2, index 0 fills the width and index 1 gets 0.7; a
        // lineCount of zero or less draws nothing.
        repeat(lineCount) { index ->
            // Make the last line shorter to look more natural
            val lineWidth = if (index == lineCount - 1) 0.7f else 1f

            // Clipping before background keeps the translucent fill inside the 4 dp rounded
            // corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth(lineWidth)
                    .height(16.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.White.copy(alpha = 0.3f))
            )
        }
    }
}
