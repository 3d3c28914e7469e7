/*
 * Draws a white Close icon labelled 关闭, identical in glyph, description and tint to
 * AnkiSettingsCloseIcon.
 */
package com.galridor.android.ui.anki

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * No size is set, so it uses the default Icon size, not the 22dp of the review icons.
 */
@Composable
internal fun AnkiStatsCloseIcon() { Icon(
    imageVector = Icons.Default.Close,
    contentDescription = "关闭",
    tint = Color.White
) }
