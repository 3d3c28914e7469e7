package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ChangePasswordScreenLabels {
/**
 * Held in this object, so matching names in sibling files never clash; each lambda is created once and
 * reused.
 */
val verificationPlaceholder: @Composable () -> Unit = {
        Text("GALRIDOR", color = Color.White.copy(alpha = 0.3f))
    }
val verificationTitle: @Composable () -> Unit = {
        Text("\u8eab\u4efd\u9a8c\u8bc1", color = Color.White)
    }
val confirmLabel: @Composable  (() -> Unit) = {
        Text("\u786e\u5b9a", color = Color(0xFF4CAF50))
    }
/**
 * The RowScope receiver lets this fill a Row-based content slot.
 */
val cancelLabel: @Composable  (RowScope.() -> Unit) = {
        Text("\u53d6\u6d88", color = Color(0xFF888888))
    }
val alertTitle: @Composable () -> Unit = {
        Text("\u63d0\u793a", color = Color.White)
    }
}
