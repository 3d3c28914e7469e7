/*
 * Asks whether to open a video link found on the clipboard, wording the prompt by the link's host.
 * Confirm calls onConfirm, while cancel and outside dismissal both call onDismiss.
 */
package com.galridor.android.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * 视频链接提示对话框
 */
@Composable
fun VideoLinkAlertDialog(
    videoURL: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val message = when {
        // These are plain substring checks tried in order, so a URL containing both a Bilibili and
        // a YouTube host gets the Bilibili wording.
        videoURL.contains("bilibili.com") || videoURL.contains("b23.tv") -> {
            "检测到剪贴板中的B站视频链接，是否打开？"
        }
        // Anything matching neither pair, an empty string included, falls through to the generic
        // prompt.
        videoURL.contains("youtube.com") || videoURL.contains("youtu.be") -> {
            "检测到剪贴板中的YouTube视频链接，是否打开？"
        }
        else -> {
            "检测到剪贴板中的视频链接，是否打开？"
        }
    }
    // The buttons only invoke the passed callbacks, so hiding the dialog is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("提示") },
        text = {
            Text(message)
        },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("打开") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}
