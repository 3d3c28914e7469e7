/*
 * Quota card that turns a possibly null QuotaInfo into a used/total line, a progress bar and an
 * optional reset-date line. The bar colour comes from the info's critical and warning flags. While
 * loading, a small spinner takes the place of the header's refresh button.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.QuotaInfo

/**
 * 配额显示卡片：已用/总量、进度条、重置日期和刷新按钮
 */
@Composable
fun QuotaDisplayView(
    quotaInfo: QuotaInfo?,
    isLoading: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    val goldColor = Color(0xFFFFD700)
    // 80% 以上警告色，90% 以上红色
    val barColor = when {
        quotaInfo?.isCritical == true -> Color.Red
        quotaInfo?.isWarning == true -> Color(0xFFFFA500)
        else -> Color(0xFF1DB954)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("本月配额", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The spinner replaces the refresh button, so refresh cannot be tapped again while a
            // load is running.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = goldColor, strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onRefresh, modifier = Modifier.size(24.dp)) {
                    RefreshIcon(goldColor)
                }
            }
        }

        // 未登录或加载失败时 quotaInfo 为空
        Text(
            text = if (quotaInfo != null) "${quotaInfo.displayUsed} / ${quotaInfo.displayTotal}" else "-- / --",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // Null info gives an empty bar, and the value is clamped to 0..1, so a usage of 1.25 draws
        // a full bar rather than overflowing.
        LinearProgressIndicator(
            progress = { (quotaInfo?.usagePercentage ?: 0.0).toFloat().coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(6.dp),
            color = barColor,
            trackColor = Color.White.copy(alpha = 0.1f)
        )
        // The reset line is omitted when either the info or its reset date string is null.
        quotaInfo?.resetDateString?.let {
            Text("$it 重置", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
    }
}
