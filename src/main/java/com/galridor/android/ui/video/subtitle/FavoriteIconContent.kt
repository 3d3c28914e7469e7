/*
 * Draws a phrase's favorite indicator from two observable flags: while isToggling is true a small
 * spinner replaces the icon, and otherwise a filled or outlined heart reflects isFavorite. Both
 * are MutableState values read during composition, so any write to either one recomposes Show.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 收藏图标内容区（切换中显示加载指示器，否则显示收藏图标）
 */
class FavoriteIconContent(
    private val isToggling: MutableState<Boolean>,
    private val isFavorite: MutableState<Boolean>
) {
    @Composable
    fun Show() {
        // Toggling takes precedence, so isFavorite is ignored until that flag clears.
        if (isToggling.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color(0xFF1DB954),
                strokeWidth = 2.dp
            )
        } else {
            // The icon, its spoken label and its tint all switch on the same flag.
            Icon(
                imageVector = if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                contentDescription = if (isFavorite.value) "已收藏" else "未收藏",
                modifier = Modifier.size(20.dp),
                tint = if (isFavorite.value) Color(0xFF1DB954) else Color.White.copy(alpha = 0.6f)
            )
        }
    }
}
