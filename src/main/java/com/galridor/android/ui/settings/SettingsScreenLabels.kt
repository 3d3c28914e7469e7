/*
 * Holds fixed composable lambdas for the settings screen, a white YouTube login title and a white
 * back-arrow close icon, so callers can pass them directly as slot content.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SettingsScreenLabels {
    val youTubeLoginTitle: @Composable () -> Unit = {
        Text(
            "登录YouTube",
            color = Color.White
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts; the second argument is the icon's
     * accessibility description.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, "关闭",
            tint = Color.White
        )
    }
}
