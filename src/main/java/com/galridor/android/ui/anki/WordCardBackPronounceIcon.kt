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
 * 20dp variant of the pronunciation icon; description matches WordCardFrontPronounceIcon, so screen
 * readers announce both the same way.
 */
@Composable
internal fun WordCardBackPronounceIcon() { Icon(
    imageVector = Icons.Default.VolumeUp,
    contentDescription = "发音",
    modifier = Modifier.size(20.dp),
    tint = Color.Green
) }
