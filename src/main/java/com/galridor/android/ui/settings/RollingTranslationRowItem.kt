/*
 * Shows a switch row bound to an observed State for its checked position and hands each toggle to
 * SettingsManager via RollingTranslationSwitchSetter. Reading the State's value inside the
 * composable makes the row recompose when it changes, but the row does not write it.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galridor.android.data.manager.SettingsManager

class RollingTranslationRowItem(
    private val enableRollingTranslation: State<Boolean>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SettingSwitchRowView(
                icon = Icons.Default.Translate,
                title = "Deja翻译",
                subtitle = "流式翻译字幕 0.02/句",
                checked = enableRollingTranslation.value,
                onCheckedChange = RollingTranslationSwitchSetter(settingsManager)
            )
        }
    }
}
