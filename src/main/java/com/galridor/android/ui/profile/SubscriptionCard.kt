/*
 * Renders a tappable subscription card whose icon, title, subtitle and colours are chosen by
 * matching a subscription type string against "premium", "ultra", "lifetime_premium" and
 * "lifetime_ultra". Any other value falls to a default branch. SubscriptionCard calls the lookup
 * helpers below during composition, and each helper holds its own when over the same four keys, so
 * a new tier must be added to every helper. Tapping either lifetime tier sets a remembered flag
 * that shows LifetimeMemberBadgeSheet instead of calling onTap, and dismissing the sheet clears
 * the flag. Taps on all other values, unknown ones included, go to onTap.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.listOf

@Composable
fun SubscriptionCard(
    subscriptionType: String,
    lifetimeMemberNumber: String? = null,
    onTap: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps this flag across recompositions only while this card stays in composition, so
    // the sheet starts hidden whenever the card is composed anew.
    var showLifetimeBadge by remember { mutableStateOf(false) }

    // The transparent container and zero content padding let the drawn background Box below fill
    // the button edge to edge, and the 16dp shape matches the inner clip.
    Button(
        onClick = {
            // For lifetime subscriptions, show badge; otherwise invoke onTap
            if (subscriptionType == "lifetime_ultra" || subscriptionType == "lifetime_premium") {
                // Matching is exact and case-sensitive, so a value such as "Lifetime_Ultra" falls
                // to the else branch and calls onTap.
                showLifetimeBadge = true
            } else {
                onTap()
            }
        },
        shape = RoundedCornerShape(16.dp),
        modifier = modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // matchParentSize gives the background Box the size the Row measures, so the card's height
        // comes from its content. The clip keeps the drawRect gradient inside the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
        ) {
            // Card background
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .drawBehind { drawRect(getCardBackground(subscriptionType)) }
            )

            // Content
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon circle
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .drawBehind { drawCircle(getBackgroundGradient(subscriptionType)) },
                    contentAlignment = Alignment.Center
                ) {
                    // A null contentDescription makes accessibility services skip the icon, so the
                    // title text alone carries the tier.
                    Icon(
                        imageVector = getIcon(subscriptionType),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.Black
                    )
                }

                // Text content
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Only this text passes lifetimeMemberNumber, so the number can appear in the
                    // title and nowhere else on the card.
                    Text(
                        text = getTitle(subscriptionType, lifetimeMemberNumber),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = getSubtitle(subscriptionType),
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }

    // Lifetime member badge sheet
    if (showLifetimeBadge) {
        // The sheet is emitted beside the Button in the caller's layout and appears or disappears
        // as the flag flips, which triggers recomposition.
        LifetimeMemberBadgeSheet(
            subscriptionType = subscriptionType,
            lifetimeMemberNumber = lifetimeMemberNumber,
            onDismiss = { showLifetimeBadge = false }
        )
    }
}

private fun getIcon(subscriptionType: String): ImageVector {
    // premium and ultra share the filled star, both lifetime tiers share the same icon, and any
    // other value, including an empty string, gets the outlined star.
    return when (subscriptionType) {
        "premium" -> Icons.Filled.Star
        "ultra" -> Icons.Filled.Star
        "lifetime_premium" -> Icons.Filled.AllInclusive
        "lifetime_ultra" -> Icons.Filled.AllInclusive
        else -> Icons.Filled.StarBorder
    }
}

internal fun getTitle(subscriptionType: String, lifetimeMemberNumber: String? = null): String {
    return when (subscriptionType) {
        "lifetime_premium" -> {
            // With "lifetime_premium" and "42", the result is the label followed by " #42". With a
            // null number the suffix is dropped. Non-lifetime types ignore the number entirely.
            if (lifetimeMemberNumber != null) "终身进阶版 ♾️ #$lifetimeMemberNumber"
            else "终身进阶版 ♾️"
        }
        "premium" -> "进阶版会员"
        "ultra" -> "高阶版会员"
        "lifetime_ultra" -> {
            if (lifetimeMemberNumber != null) "终身高阶版 ♾️ #$lifetimeMemberNumber"
            else "终身高阶版 ♾️"
        }
        else -> "升级到进阶会员"
    }
}

internal fun getSubtitle(subscriptionType: String): String {
    // The subtitle depends only on the type, and unknown values get the default branch, as in
    // every helper here.
    return when (subscriptionType) {
        "lifetime_premium" -> "永久会员 • 每月累加500配额"
        "premium" -> "进阶版功能 • 500配额/月"
        "ultra" -> "高阶版功能 • 1000配额/月"
        "lifetime_ultra" -> "永久会员 • 每月累加1000配额"
        else -> "解锁所有功能，¥18/月起"
    }
}

internal fun getBackgroundGradient(subscriptionType: String): Brush {
    // linearGradient with no start or end given runs from the top-left to the bottom-right of the
    // draw area. The caller's drawCircle centres the circle in the 40dp box with a radius of half
    // its smaller side.
    return when (subscriptionType) {
        "lifetime_premium" -> Brush.linearGradient(
            colors = listOf(Color(0xFF998000), Color(0xFFCCA515))
        )
        "premium" -> Brush.linearGradient(
            colors = listOf(Color(0xFFFFD700), Color(0xFFFFA500))
        )
        "ultra" -> Brush.linearGradient(
            colors = listOf(Color(0xFFFFA500), Color(0xFFFF4500))
        )
        "lifetime_ultra" -> Brush.linearGradient(
            colors = listOf(Color(0xFF1A1A1A), Color(0xFFB29600))
        )
        else -> Brush.linearGradient(
            colors = listOf(Color(0xFF1DB954), Color(0xFF1DB954).copy(alpha = 0.8f))
        )
    }
}

internal fun getCardBackground(subscriptionType: String): Brush {
    // Every colour here has reduced alpha, so the card shows a faint tint under white text. The
    // lifetime tiers use three stops and the others use two, spread evenly because no stop
    // positions are given.
    return when (subscriptionType) {
        "lifetime_premium" -> Brush.linearGradient(
            colors = listOf(
                Color(0xFF998000).copy(alpha = 0.25f),
                Color(0xFFCCA515).copy(alpha = 0.15f),
                Color(0xFFCCA515).copy(alpha = 0.05f)
            )
        )
        "premium" -> Brush.linearGradient(
            colors = listOf(
                Color(0xFFFFD700).copy(alpha = 0.1f),
                Color(0xFFFFA500).copy(alpha = 0.05f)
            )
        )
        "ultra" -> Brush.linearGradient(
            colors = listOf(
                Color(0xFFFFA500).copy(alpha = 0.1f),
                Color(0xFFFF4500).copy(alpha = 0.05f)
            )
        )
        "lifetime_ultra" -> Brush.linearGradient(
            colors = listOf(
                Color(0xFF1A1A1A).copy(alpha = 0.3f),
                Color(0xFFB29600).copy(alpha = 0.15f),
                Color(0xFFB29600).copy(alpha = 0.05f)
            )
        )
        else -> Brush.linearGradient(
            colors = listOf(
                Color(0xFF1DB954).copy(alpha = 0.1f),
                Color(0xFF1DB954).copy(alpha = 0.05f)
            )
        )
    }
}

private fun getCardBorder(subscriptionType: String): Color {
    // Returns one solid Color per tier over the same keys, with the same else fallback as the
    // other helpers.
    return when (subscriptionType) {
        "lifetime_premium" -> Color(0xFFCCA515)
        "premium" -> Color(0xFFFFD700)
        "ultra" -> Color(0xFFFFA500)
        "lifetime_ultra" -> Color(0xFFB29600)
        else -> Color(0xFF1DB954)
    }
}
