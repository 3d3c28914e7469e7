/*
 * Holds the Deja subtitle confirm sheet plus three pieces it shares with the Bilibili sheet: a
 * quota estimator, the bottom-sheet frame and the idle/busy button set. The frame draws an icon,
 * title and description, then runs the caller's content in its column. Both sheets put their quota
 * text and ConfirmSheetButtons into that content, with isBusy choosing between the start and
 * cancel-task layouts. The estimator first shows a placeholder text, which QuotaManager's callback
 * later replaces.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.managers.QuotaManager
import com.galridor.android.ui.video.components.CloudCollectionProgressView

/**
 * Deja 字幕生成确认面板
 *
 * 显示预计消耗的配额；已有翻译或短语时提示会被清除；生成中显示进度和取消按钮
 */
@Composable
fun DejaSubtitleConfirmSheet(
    hasTranslations: Boolean,
    hasPhrases: Boolean,
    isGenerating: Boolean,
    videoId: String,
    getAccessToken: () -> String?,
    onGenerateClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDismissDialog: () -> Unit
) {
    val quotaText = rememberQuotaEstimate("deja_subtitle", videoId, getAccessToken)
    SubtitleConfirmSheet(
        icon = Icons.Default.AutoAwesome,
        title = "生成 Deja 字幕",
        description = "使用 AI 语音识别为视频重新生成更精准的字幕，完成后自动替换当前字幕。",
        onDismiss = onDismissDialog
    ) {
        // The warning lists what will be lost: both flags give 翻译和短语, one flag gives just that
        // word, and neither flag hides the line.
        if (hasTranslations || hasPhrases) {
            val cleared = listOfNotNull(if (hasTranslations) "翻译" else null, if (hasPhrases) "短语" else null)
            Text("当前字幕的${cleared.joinToString("和")}将被清除", color = Color(0xFFFF9800), fontSize = 14.sp)
        }
        Text(quotaText.value, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        ConfirmSheetButtons(
            isBusy = isGenerating,
            startText = "开始生成",
            cancelBusyText = "取消生成",
            onStart = onGenerateClick,
            onCancelBusy = onCancelClick,
            onDismiss = onDismissDialog
        )
    }
}

/**
 * 通过 QuotaManager 预估某操作的配额消耗，返回要显示的文字
 */
@Composable
internal fun rememberQuotaEstimate(action: String, videoId: String, getAccessToken: () -> String?): State<String> {
    // Remembered per action and video id, so switching videos resets the text to the estimating
    // message rather than showing the previous video's quota.
    val text = remember(action, videoId) { mutableStateOf("正在估算配额...") }
    // getAccessToken is not a key, so a new token lambda on its own does not restart the estimate.
    LaunchedEffect(action, videoId) {
        // The callback writes into the remembered state, which recomposes anything reading
        // quotaText. A quota shows to one decimal place, e.g. 3 becomes 3.0.
        QuotaManager.getInstance(getAccessToken).estimateQuotaConsumption(action, videoId) { quota, error ->
            text.value = if (quota != null) "预计消耗配额：${"%.1f".format(quota)}" else "配额预估失败：$error"
        }
    }
    return text
}

/**
 * 字幕生成类确认面板的外框：图标、标题、说明，内容由调用方提供
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SubtitleConfirmSheet(
    icon: ImageVector,
    title: String,
    description: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // skipPartiallyExpanded opens the sheet fully expanded, and swiping it away or tapping outside
    // calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF1C1C1E)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = Color(0xFF1DB954))
                Text(
                    title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Text(description, color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp)
            // Caller content runs in this ColumnScope, so it gets the same 12dp spacing and
            // horizontal padding as the title and description.
            content()
        }
    }
}

/**
 * 空闲时："开始" + "取消"（关闭面板）；进行中：进度动画 + 取消任务 + 后台运行（关闭面板，任务继续）
 */
@Composable
internal fun ConfirmSheetButtons(
    isBusy: Boolean,
    startText: String,
    cancelBusyText: String,
    onStart: () -> Unit,
    onCancelBusy: () -> Unit,
    onDismiss: () -> Unit
) {
    // Both layouts offer a dismiss button wired to the same onDismiss, differing only in label.
    // Stopping a running task goes through onCancelBusy alone.
    if (isBusy) {
        CloudCollectionProgressView()
        OutlinedButton(onClick = onCancelBusy, modifier = Modifier.fillMaxWidth()) {
            Text(cancelBusyText, color = Color(0xFFF44336))
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text("后台运行", color = Color.White.copy(alpha = 0.7f))
        }
    } else {
        Button(
            onClick = onStart,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954))
        ) {
            Text(startText, color = Color.White)
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text("取消", color = Color.White.copy(alpha = 0.7f))
        }
    }
}
