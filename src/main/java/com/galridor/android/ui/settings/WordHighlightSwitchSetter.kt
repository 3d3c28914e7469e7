/*
 * Forwards the switch's new value to SettingsManager's setShowWordHighlight, usable directly as
 * onCheckedChange.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

class WordHighlightSwitchSetter(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        settingsManager.setShowWordHighlight(enabled)
    }
}
