/*
 * Draws a bar-chart icon labelled 统计 at 22dp, the same size as the back and settings icons.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The tint is white at 0.7 alpha, so this icon renders dimmer than the full-white back and
 * settings icons.
 */
@Composable
internal fun AnkiStatsIcon() { Icon(
    imageVector = Icons.Filled.BarChart,
    contentDescription = "统计",
    modifier = Modifier.size(22.dp),
    tint = Color.White.copy(alpha = 0.7f)
) }
