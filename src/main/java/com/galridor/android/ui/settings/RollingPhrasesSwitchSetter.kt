/*
 * Wraps SettingsManager as a (Boolean) -> Unit switch callback, passing the new checked value
 * straight through.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

class RollingPhrasesSwitchSetter(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        settingsManager.setEnableRollingPhrases(enabled)
    }
}
