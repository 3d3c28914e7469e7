/*
 * Draws the favorite button's heart from the shared word state, so it redraws when that state's
 * favorite flag changes, such as after a toggle writes a new Word copy into it.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galridor.android.data.model.Word

/**
 * Icon for the favorite button
 */
internal class FavoriteIcon(
    private val wordState: MutableState<Word>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Favorite shows a filled heart, its own description and a fixed tint; otherwise an
        // outlined heart, the other description and white at 80% opacity, both at 24 dp.
        Icon(
            imageVector = if (wordState.value.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = if (wordState.value.isFavorite) "取消收藏" else "收藏",
            modifier = Modifier.size(24.dp),
            tint = if (wordState.value.isFavorite) Color(0xFF1DB954) else Color.White.copy(alpha = 0.8f)
        )
    }
}
