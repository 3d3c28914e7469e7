/*
 * Passes each expanded or collapsed state straight to SettingsManager, usable anywhere a (Boolean)
 * -> Unit lambda is expected.
 */
package com.galridor.android.ui.settings

import com.galridor.android.data.manager.SettingsManager

class GrammarPhrasesExpandedHandler(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // Grammar phrases card expanded callback
        settingsManager.setGrammarPhrasesExpanded(expanded)
    }
}
