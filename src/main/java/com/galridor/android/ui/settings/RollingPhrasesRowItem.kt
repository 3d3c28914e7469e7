/*
 * Renders a switch row whose checked value is read from the given State and whose toggles are
 * forwarded to SettingsManager. The row never writes that State itself, so the switch shows a new
 * position only once the State changes.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galridor.android.data.manager.SettingsManager

class RollingPhrasesRowItem(
    private val enableRollingPhrases: State<Boolean>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingSwitchRowView(
                icon = Icons.Default.FormatQuote,
                title = "Deja短语",
                subtitle = "流式提取短语 0.05/句",
                checked = enableRollingPhrases.value,
                onCheckedChange = RollingPhrasesSwitchSetter(settingsManager)
            )
        }
    }
}
