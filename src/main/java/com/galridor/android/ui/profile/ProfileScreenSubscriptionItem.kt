package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header row. Both flags are shared MutableState, so a value set here is seen wherever the same
 * state is read.
 */
private class SubscriptionItemItemContent(
  private val subscriptionType: String,
  private val showLifetimeBadge: MutableState<Boolean>,
  private val showSubscriptionPurchase: MutableState<Boolean>,
) {
  @Composable
  private fun LazyItemScope.SubscriptionItem() {  // Header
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
        // Only the two lifetime subscription types reach this branch. They raise the badge flag
        // and never the purchase flag.
        showLifetimeBadge.value = true
      } else {
        // Every other value, including an empty or unknown string, raises the purchase flag.
        showSubscriptionPurchase.value = true
      }
    }
  )
}
  }
}
