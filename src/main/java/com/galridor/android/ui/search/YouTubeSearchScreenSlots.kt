/*
 * Holds the search screen's icon and label contents as stored composable lambdas, so callers can
 * pass them straight into slot parameters. Two take a RowScope receiver to fit row-scoped content
 * slots.
 */
package com.galridor.android.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fully opaque white at 24dp, the largest icon here.
 */
internal val searchBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "返回",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * Same Close icon as removeHistoryIcon, only larger and more opaque.
 */
internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "清除",
        modifier = Modifier.size(16.dp),
        tint = Color.White.copy(alpha = 0.6f)
    )
}

/**
 * The RowScope receiver lets this fill a row-scoped slot, such as a Material3 button's content.
 */
internal val clearHistoryLabel: @Composable RowScope.() -> Unit = {
    Text("清空", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
}

/**
 * Smallest and faintest close icon, at 14dp and half alpha.
 */
internal val removeHistoryIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "删除",
        modifier = Modifier.size(14.dp),
        tint = Color.White.copy(alpha = 0.5f)
    )
}

/**
 * Sets no color, so the text takes the surrounding content color.
 */
internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text("重试")
}
