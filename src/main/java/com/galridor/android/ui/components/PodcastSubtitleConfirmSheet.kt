/*
 * Confirmation sheet for cloud transcription of a podcast. It reads the current quota from
 * QuotaManager and refreshes it once when shown. It then displays the rounded-up duration and
 * quota usage above start and cancel buttons.
 */
package com.galridor.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.galridor.android.managers.QuotaManager

/**
 * 播客云端转录确认面板
 *
 * 显示音频时长和当前配额；确认后上传音频进行异步转录
 */
@Composable
fun PodcastSubtitleConfirmSheet(
    durationSeconds: Double,
    getAccessToken: (() -> String)?,
    onAsyncTranscription: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    // remember keeps the instance from the first composition; the token lambda calls
    // getAccessToken each time it is invoked, and yields null when no getter was given.
    val quotaManager = remember { QuotaManager.getInstance { getAccessToken?.invoke() } }
    val quotaInfo by quotaManager.quotaInfo.collectAsState()
    LaunchedEffect(Unit) { quotaManager.refreshQuotaInfo() }

    SubtitleConfirmSheet(
        icon = Icons.Default.CloudUpload,
        title = "云端转录",
        description = "上传音频到云端进行 AI 转录，完成后自动生成字幕。",
        onDismiss = onDismiss
    ) {
        if (durationSeconds > 0) {
            // Rounds minutes up, so 125 seconds (2.08 minutes) shows as 3; a zero or negative
            // duration hides this line.
            Text("音频时长：约 ${Math.ceil(durationSeconds / 60).toInt()} 分钟", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        quotaInfo?.let {
            Text("已用配额：${it.displayUsed} / ${it.displayTotal}", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        ConfirmSheetButtons(
            isBusy = false,
            startText = "开始转录",
            cancelBusyText = "",
            onStart = onAsyncTranscription,
            onCancelBusy = onCancel,
            onDismiss = onCancel
        )
    }
}
