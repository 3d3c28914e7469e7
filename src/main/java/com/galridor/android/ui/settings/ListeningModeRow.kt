/*
 * Shows a settings row with the display name of the current listening-mode hide option. A tap
 * raises a caller-owned flag so the listening mode setting can be shown.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galridor.android.data.manager.ListeningModeHideOption

class ListeningModeRow(private val listeningModeHideOption: State<ListeningModeHideOption>, private val showListeningModeSetting: MutableState<Boolean>) {
    @Composable
    fun Content(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // Reading .value inside the composable makes the row recompose whenever the option state
        // changes.
        SettingRowView(icon = Icons.Default.Hearing, title = "听力模式", value = listeningModeHideOption.value.displayName, onClick = {
            showListeningModeSetting.value = true
        })
    }
}
