/*
 * Renders one tappable settings row showing the current subtitle font size and, on tap, sets a
 * shared MutableState flag to true.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class FontSizeRowItem(
    private val subtitleFontSize: State<Float>,
    private val showFontSizeSetting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingRowView(
                icon = Icons.Default.FormatSize,
                title = "字体大小",
                subtitle = subtitleFontSize.value.toInt().toString(),
                onClick = remember { { showFontSizeSetting.value = true } }
            )
        }
    }
}
