package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The receiver is LazyItemScope, so this can only be called inside a lazy list item. The WeChat
 * entry only asks the caller to show the QR; the caller clears its own flag.
 */
@Composable
internal fun LazyItemScope.ProfileActionsCard(
    onNavigateToAccount: () -> Unit,
    onShowShare: () -> Unit,
    onShowFeedback: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onShowWeChatQR: () -> Unit
) {
    // Items render top to bottom in this order, and only Settings overrides the icon colour.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Account Settings
        ProfileMenuItem(
            icon = Icons.Default.Person,
            title = "Account",
            subtitle = "账户设置和登出",
            onClick = onNavigateToAccount
        )

        // Share GalriDor
        ProfileMenuItem(
            icon = Icons.Default.Share,
            title = "Share",
            subtitle = "分享DejaVocab给朋友",
            onClick = onShowShare
        )

        // Feedback / 反馈问题
        ProfileMenuItem(
            icon = Icons.Default.Email,
            title = "Feedback",
            subtitle = "发送反馈和建议",
            onClick = onShowFeedback
        )

        // App Settings
        ProfileMenuItem(
            icon = Icons.Default.Settings,
            title = "Settings",
            subtitle = "播客和转录设置",
            iconColor = Color(0xFF4CAF50),
            onClick = onNavigateToSettings
        )

        // WeChat QR Code (微信群二维码)
        ProfileMenuItem(
            icon = Icons.Default.Message,
            title = "wechat",
            subtitle = "扫码加入微信群",
            onClick = onShowWeChatQR
        )

        // About / 关于我们
        ProfileMenuItem(
            icon = Icons.Default.Info,
            title = "About",
            subtitle = "关于DejaVocab",
            onClick = onNavigateToAbout
        )

    }

}
