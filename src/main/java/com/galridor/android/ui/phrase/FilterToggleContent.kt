/*
 * Draws the icon and label of the favorites filter toggle, both switching on showFavoritesOnly: a
 * filled heart and green text when the filter is on, an outlined heart and translucent white text
 * when it is off.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.FilterToggleContent(showFavoritesOnly: State<Boolean>) {
    // The description is null because the text beside the icon already names the action.
    Icon(
        imageVector = if (showFavoritesOnly.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = if (showFavoritesOnly.value) Color(0xFF1DB954) else Color.White.copy(alpha = 0.8f),
    )
    Spacer(modifier = Modifier.width(4.dp))
    // The label shows 全部 (all) while favorites-only is on and 收藏 (favorites) while it is off, so
    // it names the other view.
    Text(
        text = if (showFavoritesOnly.value) "全部" else "收藏",
        color = if (showFavoritesOnly.value) Color(0xFF1DB954) else Color.White.copy(alpha = 0.8f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}
