/*
 * Renders a switch row whose checked position comes from a State and whose toggles go to
 * SettingsManager through WordHighlightSwitchSetter.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HighlightAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galridor.android.data.manager.SettingsManager

class WordHighlightRowItem(
    private val showWordHighlight: State<Boolean>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingSwitchRowView(
                icon = Icons.Default.HighlightAlt,
                title = "单词高亮",
                subtitle = "高亮显示收藏的单词",
                checked = showWordHighlight.value,
                onCheckedChange = WordHighlightSwitchSetter(settingsManager)
            )
        }
    }
}
