package com.galridor.android.ui.video

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 平台筛选标签
 */
@Composable
fun PlatformFilterChip(
    platform: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(platformLabel(platform)) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White.copy(alpha = 0.1f),
            labelColor = Color.White,
            selectedContainerColor = Color(0xFF1DB954),
            selectedLabelColor = Color.Black
        ),
        border = null
    )
}
