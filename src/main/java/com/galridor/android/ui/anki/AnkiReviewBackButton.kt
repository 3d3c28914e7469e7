/*
 * Draws a white back-arrow icon button that runs the supplied onBack lambda when tapped, leaving
 * navigation to the caller.
 */
package com.galridor.android.ui.anki

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun AnkiReviewBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // contentDescription gives screen readers a label for the icon.
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }
}
