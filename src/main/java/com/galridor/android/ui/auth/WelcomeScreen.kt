/*
 * Draws the black welcome page and hands each of its three entry choices (login, registration and
 * guest access) to a callback supplied by the caller. The screen holds no state and performs no
 * navigation itself.
 */
package com.galridor.android.ui.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.R

/**
 * 欢迎页：Logo、标题，登录 / 注册 / 游客登录
 */
@Composable
fun WelcomeScreen(
    onLogin: () -> Unit,
    onRegister: () -> Unit,
    onGuestLogin: () -> Unit
) {
    // spacedBy(16.dp) puts a fixed 16dp gap between every child, including the two spacers, on top
    // of whatever height the weighted spacers take.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(horizontal = 32.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Spacer(Modifier.weight(1f))
        // With a null content description, accessibility services treat the logo as decorative and
        // skip it.
        Image(
            painter = painterResource(R.drawable.welcome_logo),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )
        Text(stringResource(R.string.welcome_title), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.welcome_subtitle), color = Color.White.copy(0.6f), fontSize = 16.sp)
        Spacer(Modifier.weight(1f))
        AuthButton(stringResource(R.string.login), onLogin)
        OutlinedButton(
            onClick = onRegister,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(25.dp),
            border = BorderStroke(1.dp, GalriDorGreen)
        ) {
            Text(stringResource(R.string.register), color = GalriDorGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // The guest label is a literal string, unlike the other texts on this page, which come
        // from resources.
        TextButton(onClick = onGuestLogin) {
            Text("游客登录", color = Color.White.copy(0.7f))
        }
        Text(stringResource(R.string.copyright), color = Color.White.copy(0.4f), fontSize = 12.sp)
    }
}
