package com.galridor.android.ui.search

import androidx.compose.runtime.MutableState

/**
 * Same effect as HideHistoryOnSearchKey; repeated calls leave the state false.
 */
internal class HideHistoryOnHistoryPick(private val showHistory: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showHistory.value = false
    }
}
