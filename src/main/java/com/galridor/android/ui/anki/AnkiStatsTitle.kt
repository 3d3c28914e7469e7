package com.galridor.android.ui.anki

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Title style (20sp, bold, white) matches AnkiSettingsTitle for consistent headings.
 */
@Composable
internal fun AnkiStatsTitle() { Text(
    text = "学习统计",
    color = Color.White,
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold
) }
