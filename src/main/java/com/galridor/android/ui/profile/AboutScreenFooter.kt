package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.R

/**
 * About page footer: the copyright line.
 */
internal val aboutScreenFooter: @Composable () -> Unit = {
    Text(
        stringResource(R.string.copyright),
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = Color.White.copy(alpha = 0.4f),
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}
