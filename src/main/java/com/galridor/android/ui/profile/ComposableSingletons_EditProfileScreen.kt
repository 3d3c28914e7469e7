package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletons_EditProfileScreen {
/**
 * At 0.3f alpha, white draws at 30% opacity, dimmer than lambda4.
 */
val lambda1: @Composable () -> Unit = {
        Text("\u8f93\u5165\u7528\u6237\u540d", color = Color.White.copy(alpha = 0.3f))
    }
val lambda2: @Composable () -> Unit = {
        Text("\u8f93\u5165\u90ae\u7bb1", color = Color.White.copy(alpha = 0.3f))
    }
/**
 * Only this lambda takes RowScope, for a Row-based slot.
 */
val lambda3: @Composable  (RowScope.() -> Unit) = {
        Text("\u786e\u5b9a", color = Color(0xFF1DB954))
    }
val lambda4: @Composable () -> Unit = {
        Text("\u63d0\u793a", color = Color.White)
    }
}
