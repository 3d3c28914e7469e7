/*
 * Supplies fixed composable slot lambdas for the local transcription model manager screen: a bold
 * 18sp title, a white back icon, a dimmed 18dp delete icon and a download label.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object WhisperModelManagerLabels {
    val title: @Composable () -> Unit = {
        Text(
            "本地转录模型",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This arrow is the non-mirrored variant, so unlike the settings close icon it does not flip
     * in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack, "返回",
            tint = Color.White
        )
    }

    /**
     * White at 0.6 alpha makes this icon dimmer than the fully white back icon.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete, "删除",
            modifier = Modifier.size(18.dp),
            tint = Color.White.copy(alpha = 0.6f)
        )
    }

    /**
     * The RowScope receiver means this lambda fits only slots that expect RowScope content, such
     * as a Material3 button's content.
     */
    val downloadLabel: @Composable RowScope.() -> Unit = {
        Text(
            "下载",
            fontSize = 14.sp
        )
    }
}
