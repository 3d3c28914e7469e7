/*
 * Fills a purchase button row with a 24 dp black spinner while a purchase runs, and otherwise with
 * a bold black 16 sp "Start Free Trial" label. Reading isPurchasing.value during composition
 * subscribes this content to that state, so it swaps when the flag changes.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.SubscriptionPurchaseButtonContent(
    isPurchasing: MutableState<Boolean>
) {
    // This is the same flag the purchase action sets to true.
    if (isPurchasing.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black
        )
    } else {
        Text(
            text = "Start Free Trial",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
