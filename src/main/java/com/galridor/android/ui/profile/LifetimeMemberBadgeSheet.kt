/*
 * Shows a modal bottom sheet with a circular badge, a title and a subtitle. getBackgroundGradient,
 * getTitle and getSubtitle each derive their part from subscriptionType, and getTitle also gets
 * the member number, which may be null. The sheet holds no state of its own and reports dismissal
 * only through onDismiss.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 终身会员徽章：徽章、会员编号和每月配额说明
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LifetimeMemberBadgeSheet(
    subscriptionType: String,
    lifetimeMemberNumber: String?,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color.Black) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The box is clipped to a circle, and the background is painted with drawCircle in
            // drawBehind. By default that circle is centred and spans the 96dp box, so it sits
            // behind the icon.
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .drawBehind { drawCircle(getBackgroundGradient(subscriptionType)) },
                contentAlignment = Alignment.Center
            ) {
                // The null content description makes screen readers skip the icon, leaving the
                // texts below to describe the badge.
                Icon(Icons.Filled.AllInclusive, contentDescription = null, modifier = Modifier.size(44.dp), tint = Color.Black)
            }
            // Only the title receives the member number, so a null number affects only this line.
            Text(
                text = getTitle(subscriptionType, lifetimeMemberNumber),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = getSubtitle(subscriptionType),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp
            )
        }
    }
}
