/*
 * Renders a settings row that shows whether phrase highlighting is on or off. A tap sets a
 * caller-owned flag that requests the highlight setting.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class PhraseHighlightRow(private val showPhraseHighlight: State<Boolean>, private val showPhraseHighlightSetting: MutableState<Boolean>) {
    @Composable
    fun Content(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // The boolean picks one of two fixed on and off labels.
        SettingRowView(icon = Icons.Default.Highlight, title = "短语高亮", value = if (showPhraseHighlight.value) "开启" else "关闭", onClick = {
            showPhraseHighlightSetting.value = true
        })
    }
}
