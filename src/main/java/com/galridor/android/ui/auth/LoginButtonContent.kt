/*
 * Fills a row-scoped slot, such as a button's content, with a 20dp black spinner while the auth
 * state reports loading, and a bold 16sp login label otherwise. 81: The state is read here, so the
 * content recomposes whenever isLoading changes, swapping spinner and label.
 */
package com.galridor.android.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.LoginButtonContent(uiState: State<AuthUiState>) =
    if (uiState.value.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.Black,
        )
    } else {
        Text(
            text = "立即登录",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
