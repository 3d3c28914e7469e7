/*
 * Holds composable text lambdas, each built once when the object initializes and then reused: two
 * dimmed placeholders, a Row-scoped confirm label and an alert title.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object EditProfileScreenLabels {
/**
 * At 0.3f alpha, white draws at 30% opacity, dimmer than alertTitle.
 */
val usernamePlaceholder: @Composable () -> Unit = {
        Text("\u8f93\u5165\u7528\u6237\u540d", color = Color.White.copy(alpha = 0.3f))
    }
/**
 * Uses the same 0.3f-alpha white as usernamePlaceholder, so both input hints look alike.
 */
val emailPlaceholder: @Composable () -> Unit = {
        Text("\u8f93\u5165\u90ae\u7bb1", color = Color.White.copy(alpha = 0.3f))
    }
val confirmLabel: @Composable  (RowScope.() -> Unit) = {
        Text("\u786e\u5b9a", color = Color(0xFF1DB954))
    }
val alertTitle: @Composable () -> Unit = {
        Text("\u63d0\u793a", color = Color.White)
    }
}
