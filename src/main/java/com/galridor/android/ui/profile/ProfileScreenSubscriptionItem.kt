/*
 * Builds the profile header as a lazy-list item: a bold title text and a subscription status
 * button in one full-width row. When the button is clicked, the subscription type string alone
 * decides which of the two caller callbacks fires.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header row. The plan button opens the lifetime badge or the purchase sheet through the caller's
 * callbacks.
 */
@Composable
internal fun LazyItemScope.ProfileHeaderCard(
  subscriptionType: String,
  onShowLifetimeBadge: () -> Unit,
  onShowPurchase: () -> Unit,
) {  // Header
// SpaceBetween pushes the title to the start and the button to the end; the two padding calls add
// up to 20dp at each side, 20dp on top and 16dp below.
Row(
  modifier = Modifier
    .fillMaxWidth()
    .padding(horizontal = 20.dp)
    .padding(top = 20.dp, bottom = 16.dp),
  horizontalArrangement = Arrangement.SpaceBetween,
  verticalAlignment = Alignment.CenterVertically
) {
  Text(
    text = "你",
    color = Color.White,
    fontSize = 28.sp,
    fontWeight = FontWeight.Bold
  )
  
  // Subscription status button
  SubscriptionStatusButton(
    subscriptionType = subscriptionType,
    onClick = {
      if (subscriptionType == "lifetime_ultra" || subscriptionType == "lifetime_premium") {
        // Only the exact, case-sensitive strings lifetime_ultra and lifetime_premium reach this
        // branch.
        onShowLifetimeBadge()
      } else {
        // Any other value, such as a lifetime string with different casing, opens the purchase
        // sheet instead.
        onShowPurchase()
      }
    }
  )
}
}
