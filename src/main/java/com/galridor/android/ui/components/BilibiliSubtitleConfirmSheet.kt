/*
 * Fills the shared subtitle confirm sheet for cloud subtitle collection. It adds the video length,
 * a quota estimate for the bilibili_subtitle action and the button set switched by isCollecting.
 */
package com.galridor.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * B站字幕云端收集确认面板
 *
 * 显示视频时长和预计消耗的配额；收集中显示进度、取消和后台运行按钮
 */
@Composable
fun BilibiliSubtitleConfirmSheet(
    videoId: String,
    videoDuration: Double,
    isCollecting: Boolean,
    getAccessToken: () -> String?,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    val quotaText = rememberQuotaEstimate("bilibili_subtitle", videoId, getAccessToken)
    SubtitleConfirmSheet(
        icon = Icons.Default.Cloud,
        title = "云端收集字幕",
        description = "该视频还没有字幕，可以在云端为它收集字幕，完成后自动加载。",
        onDismiss = onDismiss
    ) {
        // Length shows as minutes:seconds using whole seconds. For example, 125.7 becomes 2:05 and
        // 3725 becomes 62:05, and a zero or negative duration hides the line.
        if (videoDuration > 0) {
            val seconds = videoDuration.toInt()
            Text("视频时长：%d:%02d".format(seconds / 60, seconds % 60), color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        Text(quotaText.value, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        ConfirmSheetButtons(
            isBusy = isCollecting,
            startText = "开始收集",
            cancelBusyText = "取消收集",
            onStart = onConfirm,
            onCancelBusy = onCancel,
            onDismiss = onDismiss
        )
    }
}
