package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Content of a Button row
@Composable
internal fun RowScope.AnkiReviewDoneLabel() { Text(
    text = "完成",
    color = Color.Black,
    fontSize = 16.sp,
    fontWeight = FontWeight.SemiBold
) }
