/*
 * Draws the favorite icon for a phrase held in State: a filled red heart when isFavorite is true,
 * otherwise an outlined white one.
 */
package com.galridor.android.ui.phrase

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.galridor.android.data.model.Phrase

/**
 * 收藏按钮图标内容
 */
internal class FavoriteIconContent(private val currentPhrase: State<Phrase>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading currentPhrase.value here ties the icon to that State, so a changed phrase
        // recomposes it with the new icon and tint.
        Icon(
            imageVector = if (currentPhrase.value.isFavorite) {
                Icons.Default.Favorite
            } else {
                Icons.Default.FavoriteBorder
            },
            contentDescription = "收藏",
            tint = if (currentPhrase.value.isFavorite) Color.Red else Color.White
        )
    }
}
