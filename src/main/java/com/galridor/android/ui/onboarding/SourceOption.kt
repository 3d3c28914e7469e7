/*
 * Pairs a stored value with the title and icon shown for one option.
 */
package com.galridor.android.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

internal data class SourceOption(
    val value: String,
    val title: String,
    val icon: ImageVector
)
