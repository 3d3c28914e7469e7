/*
 * Draws a small refresh glyph tinted with a color the caller supplies.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 刷新图标 */
@Composable
fun RefreshIcon(goldColor: Color) {
    // The icon is fixed at 13 dp. copy replaces the color's alpha instead of scaling it, so any
    // input color renders at exactly 0.7 opacity.
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "刷新",
        modifier = Modifier.size(13.dp),
        tint = goldColor.copy(alpha = 0.7f)
    )
}
