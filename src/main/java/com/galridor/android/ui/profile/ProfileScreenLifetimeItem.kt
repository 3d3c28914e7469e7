package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class LifetimeItemItemContent(
  private val subscriptionType: String,
  private val lifetimeMemberNumber: State<String>,
  private val showSubscriptionPurchase: MutableState<Boolean>,
) {
  @Composable
  private fun LazyItemScope.LifetimeItem() {  // Subscription status card
// The member number is read during composition, so the card follows its changes. An upgrade click
// only sets the purchase flag.
SubscriptionCard(
  subscriptionType = subscriptionType,
  lifetimeMemberNumber = lifetimeMemberNumber.value,
  onUpgradeClick = { showSubscriptionPurchase.value = true },
  modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp)
)
  }
}
