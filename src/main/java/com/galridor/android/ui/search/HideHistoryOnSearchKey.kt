/*
 * Clears a shared Compose flag so the search history list is hidden.
 */
package com.galridor.android.ui.search

import androidx.compose.runtime.MutableState

internal class HideHistoryOnSearchKey(private val showHistory: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showHistory.value = false
    }
}
