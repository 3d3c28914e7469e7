/*
 * Renders the About screen's menu card: a rounded, translucent column holding privacy, rating and
 * version rows, followed by a fixed gap. The three MutableState holders come in through the
 * constructor and are passed unchanged to the version row's update-check action. The version row's
 * subtitle reads isCheckingUpdate, so any change to it recomposes that label.
 */
package com.galridor.android.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AboutScreenCardItem(
    private val appVersion: String,
    private val buildNumber: String,
    private val context: Context,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp)
                .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each row pairs an icon, an English title, a localized subtitle and a click action
            // built with context.
            AboutMenuItem(Icons.Default.Security, "Privacy Policy", "隐私政策", AboutScreenPrivacyPolicyAction(context))
            AboutMenuDivider()
            AboutMenuItem(Icons.Default.Star, "Rate Us", "为我们评分", AboutScreenRateUsAction(context))
            AboutMenuDivider()
            // The subtitle swaps between a checking label and the version with build number, based
            // on isCheckingUpdate.value.
            AboutMenuItem(
                Icons.Default.Info,
                "Version",
                if (isCheckingUpdate.value) "检查更新中..." else "版本 $appVersion (Build $buildNumber)",
                AboutScreenCheckUpdateAction(appVersion, buildNumber, isCheckingUpdate, context, updateInfo, showUpdateDialog)
            )
        }
        // The Spacer sits outside the Column, so the 32 dp gap lies below the card's background.
        Spacer(modifier = Modifier.height(32.dp))
    }
}
