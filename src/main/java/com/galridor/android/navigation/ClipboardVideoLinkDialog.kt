package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.services.ClipboardService
import com.galridor.android.ui.components.VideoLinkAlertDialog

/**
 * 剪贴板视频链接检测弹窗：打开时导航到视频详情页
 */
@Composable
fun ClipboardVideoLinkDialog(clipboardService: ClipboardService, navController: NavHostController) {
    if (clipboardService.showVideoLinkAlert && clipboardService.detectedVideoURL != null) {
        VideoLinkAlertDialog(
            videoURL = clipboardService.detectedVideoURL!!,
            onConfirm = { 
                val url = clipboardService.detectedVideoURL!!
                val title = clipboardService.detectedVideoTitle ?: "视频"
                
                android.util.Log.d("ClipboardNavigation", "用户点击打开视频: $url")
                
                // 标记URL为已处理
                clipboardService.markURLAsProcessed(url)
                
                // 检测是否是B站短链接，需要特殊处理
                if (url.contains("b23.tv")) {
                    android.util.Log.d("ClipboardNavigation", "检测到B站短链接，提取标识符")
                    
                    // 从URL中提取可用的标识符用于路由
                    val cleanedUrl = url.replace("https://", "").replace("http://", "")
                    android.util.Log.d("ClipboardNavigation", "短链接标识符: $cleanedUrl")
                    
                    // B站视频路由 - 使用去掉协议前缀的短链接作为标识符
                    navController.navigate(Screen.VideoDetail.createRoute(cleanedUrl, title, "bilibili", null, null))
                } else {
                    // 普通链接，直接提取视频ID
                    val (videoId, platform) = extractVideoIdAndPlatform(url)
                    // If the URL matches neither platform, or no id is found, nothing opens, but
                    // the link is still cleared below and the dialog closes.
                    if (videoId != null && platform != null) {
                        // 直接导航到VideoDetail
                        navController.navigate(Screen.VideoDetail.createRoute(videoId, title, platform, null, null))
                    }
                }
                
                clipboardService.clearDetectedLink()
            },
            onDismiss = { 
                // 用户取消时也标记为已处理
                clipboardService.detectedVideoURL?.let { url ->
                    clipboardService.markURLAsProcessed(url)
                }
                clipboardService.clearDetectedLink()
            }
        )
    }
}

/**
 * 从URL中提取视频ID和平台信息
 */
private fun extractVideoIdAndPlatform(url: String): Pair<String?, String?> {
    return when {
        // These are substring tests, so a URL containing both hosts is treated as YouTube.
        url.contains("youtube.com") || url.contains("youtu.be") -> {
            val videoId = extractYouTubeVideoId(url)
            videoId to "youtube"
        }
        // From the clipboard dialog, b23.tv links are handled earlier, so only bilibili.com URLs
        // reach this branch from there.
        url.contains("bilibili.com") || url.contains("b23.tv") -> {
            val videoId = extractBilibiliVideoId(url)
            videoId to "bilibili"
        }
        else -> null to null
    }
}

/**
 * 提取YouTube视频ID
 */
private fun extractYouTubeVideoId(url: String): String? {
    // Patterns are tried in order and the first match wins. Group 1 stops at &, ?, # or newline,
    // e.g. "youtu.be/abc123?t=5" gives "abc123". The watch pattern only matches when v= directly
    // follows "watch?".
    val regexPatterns = listOf(
        "(?:youtube\\.com/watch\\?v=|youtu\\.be/)([^&\\n?#]+)",
        "youtube\\.com/embed/([^&\\n?#]+)",
        "youtube\\.com/v/([^&\\n?#]+)"
    )
    
    for (pattern in regexPatterns) {
        val regex = Regex(pattern, RegexOption.IGNORE_CASE)
        val matchResult = regex.find(url)
        if (matchResult != null && matchResult.groupValues.size > 1) {
            return matchResult.groupValues[1]
        }
    }
    return null
}

/**
 * 提取Bilibili视频ID
 */
private fun extractBilibiliVideoId(url: String): String? {
    // The match is case-sensitive on "BV" and only the first occurrence is returned, e.g.
    // "bilibili.com/video/BV1ab2CD3?p=2" gives "BV1ab2CD3".
    val regex = Regex("BV[a-zA-Z0-9]+")
    return regex.find(url)?.value
}
