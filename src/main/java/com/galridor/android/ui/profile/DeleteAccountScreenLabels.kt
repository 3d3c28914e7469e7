/*
 * Holds composable text lambdas, each built once when the object initializes and then reused: a
 * dimmed placeholder, a Row-scoped confirm label and an alert title.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object DeleteAccountScreenLabels {
val confirmPlaceholder: @Composable () -> Unit = {
        Text("DELETE", color = Color.White.copy(alpha = 0.3f))
    }
/**
 * The RowScope receiver lets it fill Row-scoped content slots.
 */
val confirmLabel: @Composable  (RowScope.() -> Unit) = {
        Text("\u786e\u5b9a", color = Color(0xFF1DB954))
    }
val alertTitle: @Composable () -> Unit = {
        Text("\u63d0\u793a", color = Color.White)
    }
}
