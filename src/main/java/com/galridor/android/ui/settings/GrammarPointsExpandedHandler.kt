/*
 * Stores the expanded flag it receives through SettingsManager, and is itself a (Boolean) -> Unit
 * callback.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

class GrammarPointsExpandedHandler(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // Grammar points card expanded callback
        settingsManager.setGrammarPointsExpanded(expanded)
    }
}
