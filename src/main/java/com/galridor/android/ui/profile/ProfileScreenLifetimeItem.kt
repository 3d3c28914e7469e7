/*
 * Renders the subscription card as a lazy-list item with fixed 20dp side and 24dp vertical
 * padding. The plan type and the nullable lifetime member number pass straight through, and the
 * tap is forwarded as onShowPurchase.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProfileSubscriptionCard(
  subscriptionType: String,
  lifetimeMemberNumber: String?,
  onShowPurchase: () -> Unit,
) {  // Subscription status card
// An upgrade click only opens the purchase sheet.
SubscriptionCard(
  subscriptionType = subscriptionType,
  lifetimeMemberNumber = lifetimeMemberNumber,
  onTap = onShowPurchase,
  modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp)
)
}
