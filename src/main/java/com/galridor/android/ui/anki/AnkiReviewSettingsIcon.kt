package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Settings icon; size and tint match AnkiReviewBackIcon, so keep the two in step when
 * changing either.
 */
@Composable
internal fun AnkiReviewSettingsIcon() { Icon(
    imageVector = Icons.Default.Settings,
    contentDescription = "设置",
    modifier = Modifier.size(22.dp),
    tint = Color.White
) }
