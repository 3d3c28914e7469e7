/*
 * Draws a white gear icon button that runs onNavigateToSettings on tap. Because it is a RowScope
 * extension, it can only be called where a RowScope receiver is in scope.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.AnkiReviewSettingsButton(onNavigateToSettings: () -> Unit) {
    IconButton(onClick = onNavigateToSettings) {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "设置",
            tint = Color.White
        )
    }
}
