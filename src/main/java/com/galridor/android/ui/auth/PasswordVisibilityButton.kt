/*
 * Toggles a shared show-password flag and shows the eye icon and spoken label that match it. 139:
 * The click lambda is remembered once, so it keeps toggling the first state object it captured
 * even if a different one is passed later. 143: The description names the action a tap would
 * perform for the current visibility.
 */
package com.galridor.android.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun PasswordVisibilityButton(showPassword: MutableState<Boolean>) {
    IconButton(
        onClick = remember { { showPassword.value = !showPassword.value } },
        content = {
            Icon(
                imageVector = if (showPassword.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                contentDescription = if (showPassword.value) "隐藏密码" else "显示密码",
                tint = Color.White.copy(alpha = 0.6f)
            )
        }
    )
}
