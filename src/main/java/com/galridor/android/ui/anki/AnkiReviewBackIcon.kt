package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Back chevron; same 22dp size and full-white tint as AnkiReviewSettingsIcon, so both review
 * icons render alike.
 */
@Composable
internal fun AnkiReviewBackIcon() { Icon(
    imageVector = Icons.Default.ChevronLeft,
    contentDescription = "返回",
    modifier = Modifier.size(22.dp),
    tint = Color.White
) }
