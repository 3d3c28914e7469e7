/*
 * Starts a purchase at most once per flag cycle. It marks the purchasing flag, maps the chosen
 * period and tier to a product ID, and hands that ID to onPurchaseWithWeChat.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class PurchaseWithWeChatAction(
    private val onPurchaseWithWeChat: (String) -> Unit,
    private val isPurchasing: MutableState<Boolean>,
    private val selectedPeriod: MutableState<Int>,
    private val selectedTier: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // This action never clears the flag, so repeat calls do nothing until something else sets
        // it false.
        if (!isPurchasing.value) {
            isPurchasing.value = true
            val currentPeriod = selectedPeriod.value
            val currentTier = selectedTier.value
            // period: 0 = monthly, 1 = yearly; tier: 0 = premium, 1 = ultra
            val productId = when (currentPeriod to currentTier) {
                // For example, period 1 with tier 1 gives ultra_yearly, while any other pair such
                // as (2, 0) falls back to premium_monthly.
                0 to 0 -> "premium_monthly"
                1 to 0 -> "premium_yearly"
                0 to 1 -> "ultra_monthly"
                1 to 1 -> "ultra_yearly"
                else -> "premium_monthly"
            }
            onPurchaseWithWeChat(productId)
        }
    }
}
