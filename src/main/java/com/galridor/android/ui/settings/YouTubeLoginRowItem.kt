/*
 * Renders a fixed-text settings row. Tapping it only sets the shared MutableState flag to true,
 * and nothing here sets that flag back to false.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Login
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class YouTubeLoginRowItem(private val showYouTubeLogin: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingRowView(
                icon = Icons.Default.Login,
                title = "YouTube登录",
                subtitle = "登录以访问受限视频",
                onClick = remember { { showYouTubeLogin.value = true } }
            )
        }
    }
}
