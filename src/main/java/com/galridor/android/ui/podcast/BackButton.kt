/*
 * Shows a back-arrow icon button that calls the given onBack callback on tap; the navigation
 * itself is up to the caller.
 */
package com.galridor.android.ui.podcast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
    }
}
