/*
 * Shows a modal bottom sheet with a heading and a fixed 240dp QR code image from the wechat
 * drawable resource. It keeps no state; dismissing the sheet calls onDismiss.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.R

/**
 * 微信群二维码
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeChatQRSheet(onDismiss: () -> Unit) {
    // The black container matches the other profile sheets here.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color.Black) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("扫码加入微信群", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // The size is fixed, so the code stays 240dp on every screen. The content description
            // lets screen readers announce the image.
            Image(
                painter = painterResource(R.drawable.wechat),
                contentDescription = "微信群二维码",
                modifier = Modifier.size(240.dp)
            )
        }
    }
}
