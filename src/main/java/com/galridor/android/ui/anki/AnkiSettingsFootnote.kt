package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list item content
@Composable
internal fun LazyItemScope.AnkiSettingsFootnote() { Text(
    text = "* 设置会立即生效，影响之后的学习计划",
    modifier = Modifier.padding(horizontal = 16.dp),
    color = Color.White.copy(alpha = 0.5f),
    fontSize = 12.sp
) }
