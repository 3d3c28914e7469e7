/*
 * Lets the user pick one of two tiers and one of two billing periods, then start a purchase from
 * one button. The choices live in two remembered Int states using the 0/1 codes given below, next
 * to a purchasing flag. PurchaseWithWeChatAction receives the callback, that flag and both
 * choices. SubscriptionPurchaseButtonContent reads the flag to draw the button's content.
 * PurchaseOption draws each choice and marks the selected one with a thicker green border.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 订阅购买页面：选择进阶版/高阶版和月付/年付，按钮把对应的商品 ID 交给 onWeChatPurchase
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionPurchaseSheet(
    onDismiss: () -> Unit,
    onWeChatPurchase: (String) -> Unit
) {
    // tier: 0 = premium, 1 = ultra; period: 0 = monthly, 1 = yearly
    val selectedTier = remember { mutableStateOf(0) }
    // Starts at 0, so the sheet opens on the first tier, monthly.
    val selectedPeriod = remember { mutableStateOf(0) }
    val isPurchasing = remember { mutableStateOf(false) }
    // Remembered, so one SelectTierAction serves all recompositions. The period and purchase
    // actions are rebuilt on each composition with the same state objects.
    val selectTier = remember { SelectTierAction(selectedTier) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color.Black) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("升级会员", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each option takes weight 1f, so both share the row width equally after the 12dp
                // gap.
                PurchaseOption("进阶版", "500配额/月", selectedTier.value == 0, Modifier.weight(1f)) { selectTier(0) }
                PurchaseOption("高阶版", "1000配额/月", selectedTier.value == 1, Modifier.weight(1f)) { selectTier(1) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                PurchaseOption("月付", null, selectedPeriod.value == 0, Modifier.weight(1f), SelectMonthlyPeriodAction(selectedPeriod))
                PurchaseOption("年付", null, selectedPeriod.value == 1, Modifier.weight(1f), SelectYearlyPeriodAction(selectedPeriod))
            }
            // The action gets the state objects themselves, not their values, so it sees the
            // selection current at click time.
            Button(
                onClick = PurchaseWithWeChatAction(onWeChatPurchase, isPurchasing, selectedPeriod, selectedTier),
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(25.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD700))
            ) {
                // The button content comes from the purchasing flag alone.
                SubscriptionPurchaseButtonContent(isPurchasing)
            }
        }
    }
}

@Composable
private fun PurchaseOption(
    title: String,
    subtitle: String?,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Selected gets green with a 2dp border. Unselected gets 30% white with a 1dp border.
    val color = if (selected) Color(0xFF1DB954) else Color.White.copy(alpha = 0.3f)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (selected) 2.dp else 1.dp, color)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // A null subtitle draws no second line. The period options pass null, so they show
            // only their title.
            subtitle?.let { Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp) }
        }
    }
}
