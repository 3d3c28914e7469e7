/*
 * Implements (Boolean) -> Unit so an instance can be handed over as an expand callback, holding
 * nothing but the manager.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

class GrammarStructuresExpandedHandler(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // Grammar structures card expanded callback
        settingsManager.setGrammarStructuresExpanded(expanded)
    }
}
