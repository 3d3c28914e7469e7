/*
 * Provides two pieces shared by screens: a top bar with a back button followed by caller content,
 * and a helper that turns a non-null error message into a one-shot Toast.
 */
package com.galridor.android.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * 弹出页顶栏：左边返回按钮，右边放标题、搜索框或其他按钮
 */
@Composable
fun BackTopBar(
    onBack: () -> Unit,
    backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White) },
    content: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack, content = backIcon)
        // content runs in RowScope, so callers can apply weight, as the channel detail title does,
        // to push later items to the right edge.
        content()
    }
}

/**
 * 有错误信息时弹出 Toast，显示后交给 onShown 清除
 */
@Composable
fun ErrorToast(message: String?, onShown: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the message, so null does nothing and a new non-null value shows a short Toast and
    // then calls onShown. Once onShown resets it to null, the same text arriving later counts as a
    // change and shows again.
    LaunchedEffect(message) {
        message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            onShown()
        }
    }
}
