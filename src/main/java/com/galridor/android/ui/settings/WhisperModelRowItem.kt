/*
 * Renders a tappable settings row with fixed text, whose only effect is setting a shared
 * MutableState flag to true.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class WhisperModelRowItem(private val showWhisperModelManager: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingRowView(
                icon = Icons.Default.GraphicEq,
                title = "转录模型",
                subtitle = "管理离线语音识别模型",
                onClick = remember { { showWhisperModelManager.value = true } }
            )
        }
    }
}
