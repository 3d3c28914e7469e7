package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 24dp pronunciation icon; WordCardBackPronounceIcon draws the same icon, description and tint at
 * 20dp.
 */
@Composable
internal fun WordCardFrontPronounceIcon() { Icon(
    imageVector = Icons.Default.VolumeUp,
    contentDescription = "发音",
    modifier = Modifier.size(24.dp),
    tint = Color.Green
) }
