/*
 * Draws a close icon button that runs the supplied dismiss callback.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class YouTubeLoginDismissButton(private val onDismiss: Function0<Unit>) {
    @Composable
    fun Content() {
        // The icon has no content description, so accessibility services get no label from it.
        IconButton(onClick = onDismiss, content = { Icon(Icons.Default.Close, contentDescription = null) })
    }
}
