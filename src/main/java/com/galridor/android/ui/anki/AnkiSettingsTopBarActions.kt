/*
 * Draws a top-bar save button: a click passes the edited settings to the view model and sets a
 * shared flag that turns the icon into a green check. Both states are MutableState objects owned
 * by the caller, so reads here trigger recomposition when they change.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.galridor.android.data.model.AnkiSettings
import com.galridor.android.viewmodel.AnkiViewModel

internal class AnkiSettingsTopBarActions(
    private val editableSettings: MutableState<AnkiSettings?>,
    private val viewModel: AnkiViewModel,
    private val showSavedMessage: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The button is disabled while the settings are null, and the let also guards the click
        // path.
        IconButton(
            onClick = {
                editableSettings.value?.let { settings ->
                    viewModel.updateSettings(settings)
                    showSavedMessage.value = true
                }
            },
            enabled = editableSettings.value != null
        ) {
            if (showSavedMessage.value) {
                Icon(Icons.Default.Check, "已保存", tint = Color.Green)
            } else {
                Icon(Icons.Default.Done, "保存", tint = Color.White)
            }
        }
    }
}
