/*
 * Fills the area where subtitles would be with an icon, a message and actions for getting
 * subtitles. The cloud-generation button is always shown. When isPodcast is true, the message
 * changes and two more buttons appear, for local transcription and for model management. Each
 * button's body comes from a shared lambda in NoSubtitlesViewLambdas, and each click goes straight
 * to the matching callback, since no state is held here.
 */
package com.galridor.android.ui.video.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SubtitlesOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 无字幕占位视图
 *
 * 提供云端生成字幕；播客另可在本机用 Whisper 转录，或管理转录模型
 */
@Composable
fun NoSubtitlesView(
    isPodcast: Boolean,
    onCloudGenerate: () -> Unit,
    onLocalTranscribe: () -> Unit,
    onManageModels: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so contentDescription is null; the text below carries the
        // meaning.
        Icon(
            imageVector = Icons.Default.SubtitlesOff,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color.White.copy(alpha = 0.4f)
        )
        Text("暂无字幕", color = Color.White, fontSize = 17.sp)
        Text(
            if (isPodcast) "可以上传到云端转录，或在本机离线转录" else "可以在云端为该视频生成字幕",
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        // The primary action is a filled button in the accent color used across these screens. The
        // podcast-only actions use lighter outlined and text buttons.
        Button(
            onClick = onCloudGenerate,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954)),
            content = NoSubtitlesViewLambdas.cloudGenerateButtonContent
        )
        if (isPodcast) {
            OutlinedButton(onClick = onLocalTranscribe, content = NoSubtitlesViewLambdas.localTranscribeButtonContent)
            TextButton(onClick = onManageModels, content = NoSubtitlesViewLambdas.manageModelsButtonContent)
        }
    }
}
