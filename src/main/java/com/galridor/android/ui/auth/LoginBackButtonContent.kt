/*
 * Draws a back-arrow icon button that calls the given callback when tapped. 58: No content
 * description, so screen readers announce nothing for this icon.
 */
package com.galridor.android.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun LoginBackButtonContent(onBackToWelcome: () -> Unit) {
    IconButton(
        onClick = onBackToWelcome,
        content = {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null
            )
        }
    )
}
