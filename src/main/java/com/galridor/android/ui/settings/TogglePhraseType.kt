/*
 * Flips one phrase type's membership in the selected set and passes the new set to the manager.
 */
package com.galridor.android.ui.settings

import androidx.compose.runtime.State

import com.galridor.android.data.manager.SettingsManager

internal class TogglePhraseType(
    private val type: String,
    private val settingsManager: SettingsManager,
    private val types: State<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // For example, {a, b} with type b gives {a}, and with type c gives {a, b, c}.
        val updated =
            if (types.value.contains(type)) types.value - type else types.value + type
        settingsManager.setPhraseFilterTypes(
            updated
        )
    }
}
