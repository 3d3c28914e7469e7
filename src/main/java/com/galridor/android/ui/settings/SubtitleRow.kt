/*
 * Shows a settings row with the display name of the current subtitle display option. A tap sets a
 * flag that the caller uses to open the subtitle setting.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galridor.android.data.manager.CurrentSubtitleDisplayOption

class SubtitleRow(private val currentSubtitleDisplayOption: State<CurrentSubtitleDisplayOption>, private val showHideSubtitleSetting: MutableState<Boolean>) {
    @Composable
    fun Content(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // The label comes from the option's displayName, and the row recomposes when the state
        // changes.
        SettingRowView(icon = Icons.Default.Subtitles, title = "当前字幕", value = currentSubtitleDisplayOption.value.displayName, onClick = {
            showHideSubtitleSetting.value = true
        })
    }
}
