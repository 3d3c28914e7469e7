/*
 * Wraps the manager's selectAllPhraseFilters call as a () -> Unit, usable as a click callback.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

internal class SelectAllPhraseFilters(
    private val settingsManager: SettingsManager,
) : () -> Unit {
    override fun invoke() {
        settingsManager.selectAllPhraseFilters()
    }
}
