/*
 * Renders a back-arrow icon button that calls the caller's onBack callback on click, with a fixed
 * content description for accessibility services.
 */
package com.galridor.android.ui.podcast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun PodcastManagementBackButton(
    onBack: () -> Unit
) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }
}
